/*
 * Tests Principal's main list and the overdue notice dialogAvisoCaducados, with Ana (with a photo)
 * and Berto (without one) as contacts and loans made through Nuevo before each screen is built.
 * List rows are checked for text, icons, photo frames, order and end-date colours. The permission
 * flow is driven by calling onRequestPermissionsResult directly. The notice is checked for when it
 * opens, its text for one or several people, and its rows of three; the avisadoCaducados
 * preference must stop it opening again until that key is removed.
 */
package com.elmefen.thatsmine;

import static com.elmefen.thatsmine.Ayudas.abrir;
import static com.elmefen.thatsmine.Ayudas.aviso;
import static com.elmefen.thatsmine.Ayudas.datos;
import static com.elmefen.thatsmine.Ayudas.dia;
import static com.elmefen.thatsmine.Ayudas.dibujo;
import static com.elmefen.thatsmine.Ayudas.fila;
import static com.elmefen.thatsmine.Ayudas.filas;
import static com.elmefen.thatsmine.Ayudas.mostrado;
import static com.elmefen.thatsmine.Ayudas.prestar;
import static com.elmefen.thatsmine.Ayudas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmefen.thatsmine.stubs.ContactosFalsos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2 and 3: the main list and the overdue notice. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	/**
	 * Kept so the last test can add Carmen and David.
	 */
	private ContactosFalsos contactos;

	/** Ana has a photo, Berto has none. */
	@Before
	public void contactosYUsuario() throws Exception {
		contactos = Ayudas.anaYBerto();
	}

	/**
	 * Each call builds a fresh, fully set-up Principal. Tests call it after making loans, so the
	 * new screen loads them when created.
	 */
	private static ActivityController<Principal> principal() {
		return Robolectric.buildActivity(Principal.class).setup();
	}

	@Test
	public void laListaMuestraElPrestamoConSuContacto() {
		prestar("clave-ana", "libros", "El Quijote", dia(-10), dia(5));
		Principal pantalla = principal().get();
		assertEquals(1, filas(pantalla.getListView()));
		View fila = fila(pantalla.getListView(), 0);
		assertEquals("El Quijote", texto(fila, R.id.descPrestamo));
		// The icon follows the libros key. Ana has a photo, so her frame shows avatar_frame and
		// ivFotoMarco is visible.
		assertEquals(R.drawable.iconolibros, dibujo(fila, R.id.iconPrestamo));
		assertEquals("Ana", texto(fila, R.id.tvNombreMorosoPrestamo));
		assertEquals(R.drawable.avatar_frame, dibujo(fila, R.id.ivMarcoFotoPrincipal));
		assertEquals(View.VISIBLE, fila.findViewById(R.id.ivFotoMarco).getVisibility());
		assertEquals(mostrado(dia(-10)), texto(fila, R.id.tvFechaPrestamo));
		assertEquals(mostrado(dia(5)), texto(fila, R.id.tvFechaFinPrestamo));
	}

	@Test
	public void sinLosDeObjetoInterrogacionYLosMasNuevosPrimero() {
		// A loan with ¿? as its object must not be listed, and the others are sorted by newest
		// start: nuevo (2 days ago) comes before viejo (20 days ago), although oculto started
		// later than both. Berto has no photo, so row 0 shows avatar_default.
		prestar("clave-ana", "libros", "viejo", dia(-20), dia(5));
		prestar("clave-berto", "¿?", "oculto", dia(-1), dia(5));
		prestar("clave-berto", "ropa", "nuevo", dia(-2), dia(5));
		Principal pantalla = principal().get();
		assertEquals(2, filas(pantalla.getListView()));
		assertEquals("nuevo", texto(fila(pantalla.getListView(), 0), R.id.descPrestamo));
		assertEquals("viejo", texto(fila(pantalla.getListView(), 1), R.id.descPrestamo));
		assertEquals(R.drawable.avatar_default, dibujo(fila(pantalla.getListView(), 0), R.id.ivMarcoFotoPrincipal));
	}

	@Test
	public void finPasadoEnRojoFuturoEnGrisYSinFinConSuIcono() {
		// Loans are made with the oldest start first, so the list is reversed: row 0 is sin fin,
		// row 1 futuro, row 2 pasado. The past and future ends get these exact colours; with no
		// end the date is GONE and ivSinFinPrestamo shows.
		prestar("clave-ana", "dinero", "pasado", dia(-3), dia(-1));
		prestar("clave-ana", "juegos", "futuro", dia(-2), dia(1));
		prestar("clave-ana", "musica", "sin fin", dia(-1), null);
		Principal pantalla = principal().get();
		TextView pasado = fila(pantalla.getListView(), 2).findViewById(R.id.tvFechaFinPrestamo);
		TextView futuro = fila(pantalla.getListView(), 1).findViewById(R.id.tvFechaFinPrestamo);
		View sinFin = fila(pantalla.getListView(), 0);
		assertEquals(0xffCA5244, pasado.getCurrentTextColor());
		assertEquals(0xffB8C1C1, futuro.getCurrentTextColor());
		assertEquals(View.GONE, sinFin.findViewById(R.id.tvFechaFinPrestamo).getVisibility());
		assertEquals(View.VISIBLE, sinFin.findViewById(R.id.ivSinFinPrestamo).getVisibility());
	}

	@Test
	public void sinPermisoLoPideYSiSeNiegaAvisaYCierraYSiSeDaMuestraLaLista() {
		prestar("clave-ana", "libros", "El Quijote", dia(-10), dia(5));
		// Denied before the screen is built, so creating it must request READ_CONTACTS.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		String[] permisos = { Manifest.permission.READ_CONTACTS };

		Principal negada = principal().get();
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(negada).getLastRequestedPermission().requestedPermissions[0]);
		// A denial must show debesAceptarPermisos and finish the screen.
		negada.onRequestPermissionsResult(100, permisos, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(negada.getString(R.string.debesAceptarPermisos), aviso());
		assertTrue(negada.isFinishing());

		ActivityController<Principal> dada = principal();
		// The permission is still denied here, so the second screen shows no rows until the grant
		// arrives.
		assertEquals(0, filas(dada.get().getListView()));
		dada.pause();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The grant callback alone must load the list, even while the screen is paused, and the
		// resume that follows must not add the row again.
		dada.get().onRequestPermissionsResult(100, permisos, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(1, filas(dada.get().getListView()));
		dada.resume();
		assertEquals(1, filas(dada.get().getListView()));
	}

	@Test
	public void unPrestamoVencidoAbreElAvisoYSuBotonAbreElPrestamo() {
		// An end of yesterday is overdue. The notice must show Ana with esHora naming her, and its
		// button must open that loan in Nuevo's edit mode.
		prestar("clave-ana", "libros", "El Quijote", dia(-10), dia(-1));
		dialogAvisoCaducados aviso = abrir(principal().get(), dialogAvisoCaducados.class);
		assertEquals("Ana", texto(aviso, R.id.tvNombreMorosoCaducados));
		assertEquals(aviso.getString(R.string.esHora).replace("####", "Ana"), texto(aviso, R.id.tvDialogAvisoCaducados));
		aviso.findViewById(R.id.btAvisarAceptarCaducados).performClick();
		Nuevo detalle = abrir(aviso, Nuevo.class);
		assertEquals("El Quijote", texto(detalle, R.id.etDescripcionPrestamo));
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.panelEliminarPrestamo).getVisibility());
	}

	@Test
	public void elAvisoSaleUnaVezAlDiaYSoloConVencidos() {
		// A loan ending tomorrow starts nothing and leaves avisadoCaducados unset.
		prestar("clave-ana", "libros", "a tiempo", dia(-10), dia(1));
		ActivityController<Principal> pantalla = principal();
		assertNull(shadowOf(pantalla.get()).getNextStartedActivity());
		assertFalse(datos().contains("avisadoCaducados"));

		// An end of today already counts: on resume the notice opens with caducados "1", and the
		// next resume opens nothing.
		prestar("clave-ana", "ropa", "vence hoy", dia(-10), dia(0));
		pantalla.pause().resume();
		assertEquals("1", shadowOf(pantalla.get()).getNextStartedActivity().getStringExtra("caducados"));
		pantalla.pause().resume();
		assertNull(shadowOf(pantalla.get()).getNextStartedActivity());
	}

	@Test
	public void unaPersonaConVariosEsHoraYVariasVanDeTresEnTresConSuCuenta() {
		// Two overdue loans of one person give esHora with her name, and a count of 2 in the first
		// slot.
		prestar("clave-ana", "libros", "uno", dia(-10), dia(-1));
		prestar("clave-ana", "ropa", "dos", dia(-10), dia(-1));
		ActivityController<Principal> pantalla = principal();
		dialogAvisoCaducados aviso = abrir(pantalla.get(), dialogAvisoCaducados.class);
		assertEquals(aviso.getString(R.string.esHora).replace("####", "Ana"), texto(aviso, R.id.tvDialogAvisoCaducadosMultiple));
		ViewGroup rejilla = aviso.findViewById(R.id.contPersonasAvisoCaducados);
		assertEquals("2", texto(rejilla.getChildAt(0), R.id.tvCountPersonas1));

		for (String nombre : new String[] { "Carmen", "David" }) {
			contactos.anyadir(nombre, "clave-" + nombre, null);
			prestar("clave-" + nombre, "otros", "algo", dia(-10), dia(-1));
		}
		// Berto, Carmen and David now also have overdue loans, so four people are overdue. The
		// text becomes sonHoras with 4, and they fill two rows: three in the first, and in the
		// second only slot 1 visible with slot 2 INVISIBLE.
		prestar("clave-berto", "otros", "algo", dia(-10), dia(-1));
		// Removing the key lets the notice open again on this resume.
		datos().edit().remove("avisadoCaducados").commit();
		pantalla.pause().resume();
		aviso = abrir(pantalla.get(), dialogAvisoCaducados.class);
		assertEquals(aviso.getString(R.string.sonHoras).replace("####", "4"), texto(aviso, R.id.tvDialogAvisoCaducadosMultiple));
		rejilla = aviso.findViewById(R.id.contPersonasAvisoCaducados);
		assertEquals(2, rejilla.getChildCount());
		assertEquals(View.VISIBLE, rejilla.getChildAt(0).findViewById(R.id.contenedorFoto3).getVisibility());
		assertEquals(View.VISIBLE, rejilla.getChildAt(1).findViewById(R.id.contenedorFoto1).getVisibility());
		assertEquals(View.INVISIBLE, rejilla.getChildAt(1).findViewById(R.id.contenedorFoto2).getVisibility());
	}
}
