package com.elmefen.thatsmine;

import static com.elmefen.thatsmine.Ayudas.abrir;
import static com.elmefen.thatsmine.Ayudas.animado;
import static com.elmefen.thatsmine.Ayudas.aviso;
import static com.elmefen.thatsmine.Ayudas.datos;
import static com.elmefen.thatsmine.Ayudas.esperar;
import static com.elmefen.thatsmine.Ayudas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elmefen.thatsmine.stubs.ContactosFalsos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9, 10 and 11: Ajustes, Acerca and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SeccionesTest {

	private Principal principal;

	@Before
	public void principal() {
		ContactosFalsos.registrar();
		Ayudas.usuario();
		// setup() takes Principal through create, start and resume, so its buttons can be clicked
		// at once.
		principal = Robolectric.buildActivity(Principal.class).setup().get();
	}

	/**
	 * Ajustes is always reached through Principal's own button, so each call also exercises that
	 * path rather than building Ajustes directly.
	 */
	private Ajustes ajustes() {
		principal.findViewById(R.id.btAjustesPrincipal).performClick();
		return abrir(principal, Ajustes.class);
	}

	private static boolean marcado(Activity pantalla, int id) {
		return ((CompoundButton) pantalla.findViewById(id)).isChecked();
	}

	@Test
	public void losAjustesSeGuardanYSeLeenLaVezSiguiente() {
		Ajustes ajustes = ajustes();
		// These three checks fix the starting state, so the reload below can only match if saving
		// really changed it.
		assertEquals("Lucía", texto(ajustes, R.id.etAjustesNombre));
		assertFalse(marcado(ajustes, R.id.btActivarCalendario));
		assertTrue(marcado(ajustes, R.id.SMS1));
		((EditText) ajustes.findViewById(R.id.etAjustesNombre)).setText("Lucía P.");
		ajustes.findViewById(R.id.btActivarCalendario).performClick();
		// Picking SMS3 has to clear SMS1, and the reload confirms this with the SMS1 check at the
		// end.
		ajustes.findViewById(R.id.SMS3).performClick();
		ajustes.findViewById(R.id.btGuardarAjustes).performClick();
		assertTrue(ajustes.isFinishing());
		// This reads the stored flag directly, so the test does not rely only on Ajustes reading
		// back its own screen.
		assertTrue(datos().getBoolean("activarCalendario", false));

		ajustes = ajustes();
		assertEquals("Lucía P.", texto(ajustes, R.id.etAjustesNombre));
		assertTrue(marcado(ajustes, R.id.btActivarCalendario));
		assertTrue(marcado(ajustes, R.id.SMS3));
		assertFalse(marcado(ajustes, R.id.SMS1));
	}

	@Test
	public void sinNombreNoSeGuardaNadaYLosTonosSonUnoALaVez() {
		Ajustes ajustes = ajustes();
		// The tones act as one group: one click leaves exactly SMS2 checked.
		ajustes.findViewById(R.id.SMS2).performClick();
		assertFalse(marcado(ajustes, R.id.SMS1));
		assertTrue(marcado(ajustes, R.id.SMS2));
		assertFalse(marcado(ajustes, R.id.SMS3));
		((EditText) ajustes.findViewById(R.id.etAjustesNombre)).setText("");
		ajustes.findViewById(R.id.btGuardarAjustes).performClick();
		assertEquals(ajustes.getString(R.string.debesPonerNombre), aviso());
		assertFalse(ajustes.isFinishing());
		assertEquals("Lucía", datos().getString("nombre", ""));
		// The missing key shows that the whole save was skipped, not just the empty name.
		assertFalse(datos().contains("durezaTexto"));
	}

	@Test
	public void acercaAbreSusEnlacesYElCorreoSinRomperseSinAppDeCorreo() {
		principal.findViewById(R.id.btAcerca).performClick();
		Acerca acerca = abrir(principal, Acerca.class);
		// esperar(1) runs before animado checks the button, so the check sees the screen after
		// that wait.
		esperar(1);
		assertTrue(animado(acerca, R.id.btAcercaAcerca));
		acerca.findViewById(R.id.btweb).performClick();
		Intent web = shadowOf(acerca).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.studio.example"), web.getData());

		acerca.findViewById(R.id.btMail).performClick();
		Intent selector = shadowOf(acerca).getNextStartedActivity();
		// The chooser wraps the real mail intent in EXTRA_INTENT, so the type and address are read
		// from the inner intent.
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals("message/rfc822", correo.getType());
		assertEquals("contact@studio.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With activity checking on, starting an intent that nothing handles throws, which mimics
		// a phone with no mail app. The click must not crash or close Acerca.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		acerca.findViewById(R.id.btMail).performClick();
		assertFalse(acerca.isFinishing());
	}

	@Test
	public void elMenuDePrincipalAbreCadaSeccion() {
		int[] botones = { R.id.btNuevo, R.id.btAjustesPrincipal, R.id.btObjetos, R.id.btPersonas, R.id.btAcerca };
		Class<?>[] secciones = { Nuevo.class, Ajustes.class, Objetos.class, Personas.class, Acerca.class };
		for (int i = 0; i < botones.length; i++) {
			principal.findViewById(botones[i]).performClick();
			assertEquals(secciones[i].getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
			// Nuevo and Ajustes (i 0 and 1) open on top of Principal. Objetos at i 2 finishes it,
			// and isFinishing then stays true for i 3 and 4.
			assertEquals(i >= 2, principal.isFinishing());
		}
	}

	@Test
	public void losMenusDeLasDemasPantallasAbrenSuSeccionYCierranLaSuya() {
		// One intent carries both codObjeto and codPersona, so it can launch any of the screens
		// built in the loop.
		Intent intent = new Intent().putExtra("codObjeto", "libros|0").putExtra("codPersona", "clave-ana|0");
		Object[][] pasos = {
				{ Objetos.class, R.id.btPrincipalObjetos, Principal.class }, { Objetos.class, R.id.btPersonasObjetos, Personas.class },
				{ Objetos.class, R.id.btAcercaObjetos, Acerca.class }, { Objetos.class, R.id.btAjustesObjetos, Ajustes.class },
				{ Objetos.class, R.id.btAnyadirObjeto, Nuevo.class },
				{ Personas.class, R.id.btPrincipalPersonas, Principal.class }, { Personas.class, R.id.btObjetosPersonas, Objetos.class },
				{ Personas.class, R.id.btAcercaPersonas, Acerca.class }, { Personas.class, R.id.btAjustesPersonas, Ajustes.class },
				{ Personas.class, R.id.btAnyadirPersona, Nuevo.class },
				{ Acerca.class, R.id.btPrincipalAcerca, Principal.class }, { Acerca.class, R.id.btObjetosAcerca, Objetos.class },
				{ Acerca.class, R.id.btPersonasAcerca, Personas.class },
				{ ObjetosPersonas.class, R.id.btPrincipalObjetosPersonas, Principal.class },
				{ ObjetosPersonas.class, R.id.btObjetosObjetosPersonas, Objetos.class },
				{ ObjetosPersonas.class, R.id.btPersonasObjetosPersonas, Personas.class },
				{ ObjetosPersonas.class, R.id.btAcercaObjetosPersonas, Acerca.class },
				{ ObjetosPersonas.class, R.id.btAjustesObjetosPersonas, Ajustes.class },
				{ PersonasObjetos.class, R.id.btPrincipalPersonasObjetos, Principal.class },
				{ PersonasObjetos.class, R.id.btObjetosPersonasObjetos, Objetos.class },
				{ PersonasObjetos.class, R.id.btPersonasPersonasObjetos, Personas.class },
				{ PersonasObjetos.class, R.id.btAcercaPersonasObjetos, Acerca.class },
				{ PersonasObjetos.class, R.id.btAjustesPersonasObjetos, Ajustes.class } };
		for (Object[] paso : pasos) {
			// A new screen is built for each step, so closing one screen cannot affect the next
			// check.
			Activity pantalla = Robolectric.buildActivity(((Class<?>) paso[0]).asSubclass(Activity.class), intent).setup().get();
			pantalla.findViewById((Integer) paso[1]).performClick();
			String seccion = ((Class<?>) paso[2]).getName();
			assertEquals(seccion, shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
			// Only Nuevo and Ajustes leave the current screen open, and the class name serves as
			// the failure message.
			assertEquals(seccion, paso[2] != Nuevo.class && paso[2] != Ajustes.class, pantalla.isFinishing());
		}
	}
}
