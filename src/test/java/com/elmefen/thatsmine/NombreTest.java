/*
 * Checks the name prompt. Principal opens dialogNombre when no name is stored in the datosMine
 * preferences. The dialog refuses an empty name with the custom toast and saves a typed one, and
 * it restarts itself if it is left without saving.
 */
package com.elmefen.thatsmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the start asks for the user's name. */
@RunWith(RobolectricTestRunner.class)
public class NombreTest {

	/**
	 * The same preferences file and key the dialog writes to; the first test expects it to hold no
	 * name at the start.
	 */
	private final SharedPreferences datos = RuntimeEnvironment.getApplication().getSharedPreferences("datosMine", Context.MODE_PRIVATE);

	@Test
	public void sinNombreElDialogoRechazaElVacioYGuardaElNombre() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		Intent abierto = shadowOf(principal).getNextStartedActivity();
		assertEquals(dialogNombre.class.getName(), abierto.getComponent().getClassName());

		dialogNombre dialogo = Robolectric.buildActivity(dialogNombre.class, abierto).setup().get();
		// OK with the field untouched must show debesPonerNombre, store nothing and keep the
		// dialog open.
		dialogo.findViewById(R.id.btDialogNombre).performClick();
		TextView aviso = ShadowToast.getLatestToast().getView().findViewById(R.id.txtMensaje);
		assertEquals(dialogo.getString(R.string.debesPonerNombre), aviso.getText().toString());
		assertFalse(datos.contains("nombre"));
		assertFalse(dialogo.isFinishing());

		((EditText) dialogo.findViewById(R.id.etDialogNombre)).setText("Lucía");
		dialogo.findViewById(R.id.btDialogNombre).performClick();
		assertEquals("Lucía", datos.getString("nombre", ""));
		assertTrue(dialogo.isFinishing());
	}

	@Test
	public void elDialogoSeReabreSiSeDejaSinGuardar() {
		ActivityController<dialogNombre> dialogo = Robolectric.buildActivity(dialogNombre.class).setup();
		// Leaving the dialog (pause then stop) without saving must start a new dialogNombre and
		// finish this one, so the prompt comes back.
		dialogo.pause().stop();
		Intent reabierto = shadowOf(dialogo.get()).getNextStartedActivity();
		assertEquals(dialogNombre.class.getName(), reabierto.getComponent().getClassName());
		assertTrue(dialogo.get().isFinishing());
	}

	@Test
	public void conNombreGuardadoNoSeAbreElDialogo() {
		datos.edit().putString("nombre", "Lucía").commit();
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		// With a name stored and no loans, Principal starts nothing when created: neither the
		// prompt nor the notice.
		assertNull(shadowOf(principal).getNextStartedActivity());
	}
}
