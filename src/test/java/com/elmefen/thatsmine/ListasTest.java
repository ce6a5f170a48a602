/*
 * Drives the categories screen (Objetos) and the people screen (Personas) as a user would,
 * starting from Principal, over three loans made through Nuevo before each test. Each screen is
 * reached with Ayudas.abrir, which takes the intent the previous screen started, checks its target
 * class and builds that screen from it, so screens are chained in the order the user taps. Counts,
 * rows, photos and titles are read back from the views and adapters. Some tests change loans or
 * contacts while a screen is up, then pause and resume it to check that it reloads.
 */
package com.elmefen.thatsmine;

import static com.elmefen.thatsmine.Ayudas.abrir;
import static com.elmefen.thatsmine.Ayudas.animado;
import static com.elmefen.thatsmine.Ayudas.dia;
import static com.elmefen.thatsmine.Ayudas.dibujo;
import static com.elmefen.thatsmine.Ayudas.esperar;
import static com.elmefen.thatsmine.Ayudas.fila;
import static com.elmefen.thatsmine.Ayudas.filas;
import static com.elmefen.thatsmine.Ayudas.mostrado;
import static com.elmefen.thatsmine.Ayudas.prestar;
import static com.elmefen.thatsmine.Ayudas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmefen.thatsmine.stubs.ContactosFalsos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7 and 8: the categories and people screens, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

	/**
	 * Kept so a test can add more contacts after setup, as personasVanDeTresEnTresPorFila does
	 * with Carmen and David.
	 */
	private ContactosFalsos contactos;
	/**
	 * Built only after the loans exist; tests tap its buttons and its list to reach the other
	 * screens.
	 */
	private Principal principal;

	/** Ana (with a photo) has a book and money with no end; Berto has an overdue book. */
	@Before
	public void prestamos() throws Exception {
		// The contacts, the user's name and the contacts permission must be in place before any
		// loan is made, because prestar opens Nuevo with a person key.
		contactos = Ayudas.anaYBerto();
		// Ana gets one libros loan ending in 5 days and one dinero loan with no end; Berto's Dune
		// ended yesterday, so it is the only overdue loan.
		prestar("clave-ana", "libros", "El Quijote", dia(-10), dia(5));
		prestar("clave-ana", "dinero", "20 euros", dia(-5), null);
		prestar("clave-berto", "libros", "Dune", dia(-3), dia(-1));
		principal = Robolectric.buildActivity(Principal.class).setup().get();
		// Throws away the screen Principal started on its own when created (with Dune overdue,
		// that is the notice), so the first abrir in a test sees the screen opened by the test's
		// own tap.
		shadowOf(principal).getNextStartedActivity();
	}

	/**
	 * Resource id the view's background was created from, read through Robolectric's drawable
	 * shadow; tells the framed photo apart from the default one.
	 */
	private static int fondo(View vista) {
		return shadowOf(vista.getBackground()).getCreatedFromResId();
	}

	@Test
	public void objetosCuentaPorCategoriaYAbreLosDeUna() {
		principal.findViewById(R.id.btObjetos).performClick();
		Objetos objetos = abrir(principal, Objetos.class);
		// Two books are lent (El Quijote and Dune), so the libros count is 2; ropa has no loans,
		// so its button must be disabled.
		assertEquals("2", texto(objetos, R.id.tvObjetosCountLibros));
		assertTrue(objetos.findViewById(R.id.btobjetosLibros).isEnabled());
		assertFalse(objetos.findViewById(R.id.btobjetosRopa).isEnabled());

		objetos.findViewById(R.id.btobjetosLibros).performClick();
		ObjetosPersonas libros = abrir(objetos, ObjetosPersonas.class);
		// Row 0 is Ana's El Quijote and row 1 is Berto's Dune.
		assertEquals(libros.getString(R.string.librosPrestado), texto(libros, R.id.tvTituloObjetosPersonas));
		assertEquals(2, filas(libros.getListView()));
		View dune = fila(libros.getListView(), 1);
		assertEquals("Berto", texto(dune, R.id.nombreMorosoObjetosPersonas));
		assertEquals("Dune", texto(dune, R.id.descPrestamoObjetosPersonas));
		assertEquals(mostrado(dia(-3)), texto(dune, R.id.tvFechaPrestamoObjetosPersonas));
		// Exact colour the end date must have when the end has passed, as Dune's did yesterday.
		assertEquals(0xFFCD6654, ((TextView) dune.findViewById(R.id.tvFechaFinPrestamoObjetosPersonas)).getCurrentTextColor());
		View ana = fila(libros.getListView(), 0);
		assertEquals(View.VISIBLE, ana.findViewById(R.id.fotoObjetosPersonas).getVisibility());
		// Ana's row is passed back as the recycled view for row 1. Because Berto has no photo, the
		// reused row must hide the photo again rather than keep Ana's.
		View reciclada = libros.getListAdapter().getView(1, ana, libros.getListView());
		assertEquals(View.GONE, reciclada.findViewById(R.id.fotoObjetosPersonas).getVisibility());

		// Position and id 1 pick Dune, so the Nuevo that opens must show its description.
		libros.getListView().performItemClick(null, 1, 1);
		assertEquals("Dune", texto(abrir(libros, Nuevo.class), R.id.etDescripcionPrestamo));
		// Back must finish the list and start Objetos again, which abrir checks.
		libros.onBackPressed();
		assertTrue(libros.isFinishing());
		abrir(libros, Objetos.class);
	}

	@Test
	public void lasCuentasDeObjetosSiguenAlVolver() {
		// Built on its own, apart from principal, so that it can be paused and resumed after the
		// data changes.
		ActivityController<Objetos> objetos = Robolectric.buildActivity(Objetos.class).setup();
		assertTrue(objetos.get().findViewById(R.id.btobjetosDinero).isEnabled());

		// The main list is sorted newest start first: Dune (3 days ago), 20 euros (5 days ago), El
		// Quijote (10 days ago), so row 1 is the money loan. esperar(3) lets Nuevo's three-second
		// delete countdown run out.
		principal.getListView().performItemClick(null, 1, 1);
		Nuevo dinero = abrir(principal, Nuevo.class);
		dinero.findViewById(R.id.btDetalleBorrar).performClick();
		esperar(3);
		prestar("clave-berto", "ropa", "Chaqueta", dia(-1), dia(3));
		// Pause then resume makes Objetos count again. Dinero now has no loans, so its button is
		// disabled and its count is GONE, while Chaqueta enables ropa with a count of 1.
		objetos.pause().resume();
		assertFalse(objetos.get().findViewById(R.id.btobjetosDinero).isEnabled());
		assertEquals(View.GONE, objetos.get().findViewById(R.id.tvObjetosCountDinero).getVisibility());
		assertTrue(objetos.get().findViewById(R.id.btobjetosRopa).isEnabled());
		assertEquals("1", texto(objetos.get(), R.id.tvObjetosCountRopa));
	}

	@Test
	public void personasMuestraACadaUnaYAbreSusCosas() {
		principal.findViewById(R.id.btPersonas).performClick();
		Personas personas = abrir(principal, Personas.class);
		// One second lets the entrance animation on btPersonasPersonas finish; animado checks that
		// the last animation started on that view has ended.
		esperar(1);
		assertTrue(animado(personas, R.id.btPersonasPersonas));
		// People are laid out in rows of up to three slots: row 0 holds Ana in slot 1, with a
		// count of 2 (book and money), and Berto in slot 2.
		View fila = ((ViewGroup) personas.findViewById(R.id.contenedorFilasFotosMorosos)).getChildAt(0);
		assertEquals("Ana", texto(fila, R.id.tvNombreMorosoPrestamo1));
		assertEquals("2", texto(fila, R.id.tvCountPersonas1));
		// Ana has a photo, so her frame background is btavatarframe; Berto has none, so his is
		// btavatardefault.
		assertEquals(R.drawable.btavatarframe, fondo(fila.findViewById(R.id.ivMarcoFotoPrincipal1)));
		assertEquals("Berto", texto(fila, R.id.tvNombreMorosoPrestamo2));
		assertEquals(R.drawable.btavatardefault, fondo(fila.findViewById(R.id.ivMarcoFotoPrincipal2)));
		assertEquals(View.VISIBLE, fila.findViewById(R.id.contenedorFoto2).getVisibility());

		fila.findViewById(R.id.ivMarcoFotoPrincipal1).performClick();
		PersonasObjetos deAna = abrir(personas, PersonasObjetos.class);
		// The title is cosasQueTiene with its #### placeholder replaced by the person's name.
		assertEquals(deAna.getString(R.string.cosasQueTiene).replace("####", "Ana"), texto(deAna, R.id.tvTituloPersonasObjetos));
		assertEquals(2, filas(deAna.getListView()));
		// Row 1 is the money loan, with the dinero icon and the no-end marker visible, because it
		// was stored without an end date.
		View dinero = fila(deAna.getListView(), 1);
		assertEquals("20 euros", texto(dinero, R.id.nombreObjetoPersonasObjetos));
		assertEquals(R.drawable.iconodinero, dibujo(dinero, R.id.fotoobjetoPersonasObjetos));
		assertEquals(View.VISIBLE, dinero.findViewById(R.id.ivSinFinPrestamoPersonasObjetos).getVisibility());

		deAna.getListView().performItemClick(null, 1, 1);
		assertEquals("20 euros", texto(abrir(deAna, Nuevo.class), R.id.etDescripcionPrestamo));
		deAna.onBackPressed();
		assertTrue(deAna.isFinishing());
		abrir(deAna, Personas.class);
	}

	@Test
	public void personasVanDeTresEnTresPorFila() {
		// Carmen fills slot 3 of the first row. David, added next, must start a second row in
		// which only slot 1 is visible and slot 2 is INVISIBLE rather than GONE.
		contactos.anyadir("Carmen", "clave-carmen", null);
		prestar("clave-carmen", "otros", "Paraguas", dia(-1), dia(3));
		ActivityController<Personas> personas = Robolectric.buildActivity(Personas.class).setup();
		esperar(1);
		// This container reference is taken before the resume below, so the later checks expect
		// the screen to refill this same container.
		ViewGroup filas = personas.get().findViewById(R.id.contenedorFilasFotosMorosos);
		assertEquals("Carmen", texto(filas.getChildAt(0), R.id.tvNombreMorosoPrestamo3));

		contactos.anyadir("David", "clave-david", null);
		prestar("clave-david", "otros", "Bici", dia(-1), dia(3));
		personas.pause().resume();
		assertEquals(2, filas.getChildCount());
		assertEquals("David", texto(filas.getChildAt(1), R.id.tvNombreMorosoPrestamo1));
		assertEquals(View.VISIBLE, filas.getChildAt(1).findViewById(R.id.contenedorFoto1).getVisibility());
		assertEquals(View.INVISIBLE, filas.getChildAt(1).findViewById(R.id.contenedorFoto2).getVisibility());
	}

	@Test
	public void cadaCategoriaTieneSuTitulo() {
		// All eight category keys. Each must have a string resource named key + Prestado; the
		// non-zero check fails with the category as its message if one is missing.
		String[] categorias = { "apuntes", "libros", "ropa", "musica", "peliculas", "dinero", "juegos", "otros" };
		for (String categoria : categorias) {
			// The extra is the category followed by |0, the same shape NuevoTest uses for libros.
			ObjetosPersonas pantalla = Robolectric.buildActivity(ObjetosPersonas.class,
					new Intent().putExtra("codObjeto", categoria + "|0")).setup().get();
			int titulo = pantalla.getResources().getIdentifier(categoria + "Prestado", "string", pantalla.getPackageName());
			assertTrue(categoria, titulo != 0);
			assertEquals(pantalla.getString(titulo), texto(pantalla, R.id.tvTituloObjetosPersonas));
		}
	}
}
