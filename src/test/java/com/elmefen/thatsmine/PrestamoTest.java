/*
 * Tests Nuevo in edit mode, reached by tapping the only loan in Principal's list. The form comes
 * prefilled, and OK updates the stored loan. The delete button starts a three-second countdown
 * that removes the loan when it runs out, unless it is cancelled or the screen is left with back.
 * Time is moved forward with esperar on the main looper, and the list is checked again by pausing
 * and resuming Principal.
 */
package com.elmefen.thatsmine;

import static com.elmefen.thatsmine.Ayudas.abrir;
import static com.elmefen.thatsmine.Ayudas.dia;
import static com.elmefen.thatsmine.Ayudas.esperar;
import static com.elmefen.thatsmine.Ayudas.fila;
import static com.elmefen.thatsmine.Ayudas.mostrado;
import static com.elmefen.thatsmine.Ayudas.prestar;
import static com.elmefen.thatsmine.Ayudas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.elmefen.thatsmine.stubs.ContactosFalsos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 5 and 6: a loan opened from the main list, edited and deleted in Nuevo's edit mode. */
@RunWith(RobolectricTestRunner.class)
public class PrestamoTest {

	/**
	 * Kept as a controller so volverALaLista can pause and resume it, which makes it reload its
	 * rows.
	 */
	private ActivityController<Principal> principal;
	private Nuevo detalle;

	/** Ana has one loan, opened from the main list. */
	@Before
	public void abrirDesdeLaLista() {
		ContactosFalsos.registrar().anyadir("Ana", "clave-ana", null);
		Ayudas.usuario();
		prestar("clave-ana", "libros", "El Quijote", dia(-10), dia(5));
		principal = Robolectric.buildActivity(Principal.class).setup();
		// Position 0 is the only loan. It ends in five days, so Principal starts no notice first,
		// and the next started screen is this Nuevo.
		principal.get().getListView().performItemClick(null, 0, 0);
		detalle = abrir(principal.get(), Nuevo.class);
	}

	private ListView volverALaLista() {
		principal.pause().resume();
		return principal.get().getListView();
	}

	@Test
	public void abrirMuestraElPrestamoYOkLoCambia() {
		assertTrue(((ToggleButton) detalle.findViewById(R.id.btLibros)).isChecked());
		assertFalse(((ToggleButton) detalle.findViewById(R.id.btRopa)).isChecked());
		assertEquals("Ana", texto(detalle, R.id.tvNombreNuevo));
		assertEquals("El Quijote", texto(detalle, R.id.etDescripcionPrestamo));
		assertEquals(mostrado(dia(-10)), texto(detalle, R.id.btFechaPrestamo));
		assertEquals(mostrado(dia(5)), texto(detalle, R.id.btFechaFinPrestamo));
		// The delete panel must be visible when an existing loan is opened.
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.panelEliminarPrestamo).getVisibility());

		((EditText) detalle.findViewById(R.id.etDescripcionPrestamo)).setText("El Quijote, dos tomos");
		// OK on an opened loan must change it in place: the list still has one row, showing the
		// new text.
		detalle.findViewById(R.id.btOkNuevo).performClick();
		assertTrue(detalle.isFinishing());
		ListView lista = volverALaLista();
		assertEquals(1, Ayudas.filas(lista));
		assertEquals("El Quijote, dos tomos", texto(fila(lista, 0), R.id.descPrestamo));
	}

	@Test
	public void borrarCuentaTresDosUnoYQuitaElPrestamo() {
		// The notice counts 3, 2, 1 in one-second steps while the button reads cancelar. The
		// screen closes and the loan is gone only after the third second.
		detalle.findViewById(R.id.btDetalleBorrar).performClick();
		assertEquals("Se borrará en 3", texto(detalle, R.id.tvAvisoBorrar));
		assertEquals(detalle.getString(R.string.cancelar), texto(detalle, R.id.btDetalleBorrar));
		esperar(1);
		assertEquals("Se borrará en 2", texto(detalle, R.id.tvAvisoBorrar));
		esperar(1);
		assertEquals("Se borrará en 1", texto(detalle, R.id.tvAvisoBorrar));
		assertFalse(detalle.isFinishing());
		esperar(1);
		assertTrue(detalle.isFinishing());
		assertEquals(0, Ayudas.filas(volverALaLista()));
	}

	@Test
	public void cancelarOVolverDuranteLaCuentaDejaElPrestamo() {
		detalle.findViewById(R.id.btDetalleBorrar).performClick();
		esperar(1);
		// A second tap on the same button cancels the countdown: the notice is cleared, and five
		// more seconds pass without the screen closing.
		detalle.findViewById(R.id.btDetalleBorrar).performClick();
		assertEquals("", texto(detalle, R.id.tvAvisoBorrar));
		esperar(5);
		assertFalse(detalle.isFinishing());

		detalle.findViewById(R.id.btDetalleBorrar).performClick();
		// Back during a new countdown must also stop it, so the list still has the loan after five
		// seconds.
		detalle.onBackPressed();
		esperar(5);
		assertEquals(1, Ayudas.filas(volverALaLista()));
	}
}
