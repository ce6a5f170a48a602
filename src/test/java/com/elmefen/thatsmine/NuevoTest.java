/*
 * Tests the new-loan screen Nuevo as opened from Principal's btNuevo: the category toggles,
 * picking a contact behind the READ_CONTACTS permission, the order of the checks, the saved row
 * and the optional calendar event. Each test starts with a name stored but the permission not
 * granted. Choosing a contact therefore goes through elegirContacto, which answers the permission
 * request by hand and then feeds the picker result back. Saved rows are read straight from the
 * database with guardados, and the main list is checked after Principal is paused and resumed.
 */
package com.elmefen.thatsmine;

import static com.elmefen.thatsmine.Ayudas.abrir;
import static com.elmefen.thatsmine.Ayudas.aviso;
import static com.elmefen.thatsmine.Ayudas.datos;
import static com.elmefen.thatsmine.Ayudas.dia;
import static com.elmefen.thatsmine.Ayudas.fecha;
import static com.elmefen.thatsmine.Ayudas.fila;
import static com.elmefen.thatsmine.Ayudas.filas;
import static com.elmefen.thatsmine.Ayudas.guardados;
import static com.elmefen.thatsmine.Ayudas.mostrado;
import static com.elmefen.thatsmine.Ayudas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.elmefen.thatsmine.stubs.ContactosFalsos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;

/** Job 4: a new loan, from Principal's btNuevo. */
@RunWith(RobolectricTestRunner.class)
public class NuevoTest {

	/**
	 * The only permission Nuevo is expected to ask for; index 0 is compared with the recorded
	 * request.
	 */
	private static final String[] PERMISOS = { Manifest.permission.READ_CONTACTS };

	/**
	 * Kept for its uri(), which elegirContacto returns as the picker's result.
	 */
	private ContactosFalsos.Contacto ana;
	private ActivityController<Principal> principal;
	private Nuevo nuevo;

	/** A user with a name, who has not yet allowed the contacts, taps btNuevo. */
	@Before
	public void abrirNuevo() {
		// Two phones and two emails, one phone flagged true. The calendar test expects that
		// flagged phone and, with neither email flagged, the first email.
		ana = ContactosFalsos.registrar().anyadir("Ana", "clave-ana", null)
				.telefono("600111111", false).telefono("600222222", true)
				.email("ana@casa.example", false).email("ana@trabajo.example", false);
		datos().edit().putString("nombre", "Lucía").commit();
		// Kept as a controller so tests can pause and resume Principal, which makes it reload its
		// list.
		principal = Robolectric.buildActivity(Principal.class).setup();
		principal.get().findViewById(R.id.btNuevo).performClick();
		nuevo = abrir(principal.get(), Nuevo.class);
	}

	/** Taps the photo, answers the permission, and, when given, picks the contact in the picker. */
	private void elegirContacto(int respuesta) {
		nuevo.findViewById(R.id.ivMarcoFotoPrincipalNuevo).performClick();
		// Tapping the photo frame must first request READ_CONTACTS.
		assertEquals(PERMISOS[0], shadowOf(nuevo).getLastRequestedPermission().requestedPermissions[0]);
		contestar();
		if (respuesta == PackageManager.PERMISSION_GRANTED) {
			// Granted before the callback runs, so Nuevo sees the permission as held when it
			// handles the answer.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		}
		// Calls the result callback directly with the chosen answer; 100 is the request code this
		// screen is expected to use.
		nuevo.onRequestPermissionsResult(100, PERMISOS, new int[] { respuesta });
		if (respuesta == PackageManager.PERMISSION_GRANTED) {
			// On a grant the picker must open as ACTION_PICK on the contacts URI. Its answer is
			// Ana's uri with RESULT_OK.
			IntentForResult selector = contestar();
			assertEquals(Intent.ACTION_PICK, selector.intent.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, selector.intent.getData());
			shadowOf(nuevo).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(ana.uri()));
		}
	}

	/** Takes the screen Nuevo started for a result (the permission dialog, the picker) off its records. */
	private IntentForResult contestar() {
		// A screen started for a result is recorded both in Robolectric's plain started list and
		// in its for-result list. Both are popped to keep the two lists in step, and the
		// for-result entry is returned.
		shadowOf(nuevo).getNextStartedActivity();
		return shadowOf(nuevo).getNextStartedActivityForResult();
	}

	private void describir(String descripcion) {
		((EditText) nuevo.findViewById(R.id.etDescripcionPrestamo)).setText(descripcion);
	}

	/** Everything for a loan but OK: Libros, Ana from the picker, a description, an end in 7 days. */
	private void prestarLibroAAnaHastaDentroDeUnaSemana() {
		// The start date is left at its default of today, so the saved row will start on dia(0).
		nuevo.findViewById(R.id.btLibros).performClick();
		elegirContacto(PackageManager.PERMISSION_GRANTED);
		describir("El Quijote");
		fecha(nuevo, R.id.btFechaFinPrestamo, dia(7));
	}

	private void ok() {
		nuevo.findViewById(R.id.btOkNuevo).performClick();
	}

	private boolean marcado(int id) {
		return ((ToggleButton) nuevo.findViewById(id)).isChecked();
	}

	@Test
	public void unPrestamoNuevoSaleEnLaListaPrincipal() {
		nuevo.findViewById(R.id.btLibros).performClick();
		elegirContacto(PackageManager.PERMISSION_GRANTED);
		assertEquals("Ana", texto(nuevo, R.id.tvNombreNuevo));
		describir("El Quijote");
		assertEquals(mostrado(dia(0)), texto(nuevo, R.id.btFechaPrestamo));
		fecha(nuevo, R.id.btFechaFinPrestamo, dia(7));
		assertEquals(mostrado(dia(7)), texto(nuevo, R.id.btFechaFinPrestamo));
		// The expected row is category, contact key, description, today and the end in 7 days,
		// with dates as yyyy-MM-dd.
		ok();

		assertTrue(nuevo.isFinishing());
		assertEquals(Collections.singletonList("libros|clave-ana|El Quijote|" + dia(0) + "|" + dia(7)), guardados());
		// Principal reloads on resume, so the new loan shows as its only row.
		principal.pause().resume();
		assertEquals(1, filas(principal.get().getListView()));
		assertEquals("El Quijote", texto(fila(principal.get().getListView(), 0), R.id.descPrestamo));
	}

	@Test
	public void lasOchoCategoriasSonUnSoloGrupo() {
		// Checking ropa after apuntes must uncheck apuntes, and objetoElegido holds the key of the
		// checked one.
		nuevo.findViewById(R.id.btApuntes).performClick();
		nuevo.findViewById(R.id.btRopa).performClick();
		assertTrue(marcado(R.id.btRopa));
		assertFalse(marcado(R.id.btApuntes));
		assertEquals("ropa", nuevo.objetoElegido);
	}

	@Test
	public void faltaPersonaObjetoODescripcionSeRechazaEnEseOrden() {
		// With only a description the person error comes first. With a person the category error
		// follows, and once a category is picked an empty description gives the description error.
		// After any of these nothing is saved and the screen stays open.
		describir("El Quijote");
		ok();
		assertEquals(nuevo.getString(R.string.debesPonerColega), aviso());
		elegirContacto(PackageManager.PERMISSION_GRANTED);
		ok();
		assertEquals(nuevo.getString(R.string.debesPonerObjeto), aviso());
		nuevo.findViewById(R.id.btJuegos).performClick();
		describir("");
		ok();
		assertEquals(nuevo.getString(R.string.debesPonerDescripcion), aviso());
		assertFalse(nuevo.isFinishing());
		assertEquals(0, guardados().size());
	}

	@Test
	public void sinPermisoDeContactosAvisaYNoAbreElSelector() {
		// With a denial elegirContacto skips the picker. The permission request was already popped
		// by contestar, so null here means no picker was started.
		elegirContacto(PackageManager.PERMISSION_DENIED);
		assertEquals(nuevo.getString(R.string.debesAceptarPermisos), aviso());
		assertNull(shadowOf(nuevo).getNextStartedActivity());
	}

	@Test
	public void sinFechaDeFinSeGuarda2099YNoVaAlCalendario() {
		// The calendar is switched on, but no end date is chosen. The end button keeps its
		// finPrestamo label, the row stores 2099-12-31 as the end, and no calendar intent starts.
		datos().edit().putBoolean("activarCalendario", true).commit();
		nuevo.findViewById(R.id.btDinero).performClick();
		elegirContacto(PackageManager.PERMISSION_GRANTED);
		describir("20 euros");
		assertEquals(nuevo.getString(R.string.finPrestamo), texto(nuevo, R.id.btFechaFinPrestamo));
		ok();
		assertEquals(Collections.singletonList("dinero|clave-ana|20 euros|" + dia(0) + "|2099-12-31"), guardados());
		assertNull(shadowOf(nuevo).getNextStartedActivity());
	}

	@Test
	public void conCalendarioActivadoYFinVaAlCalendarioConTelefonoYCorreoPreferidos() {
		prestarLibroAAnaHastaDentroDeUnaSemana();
		// Set after the form is filled but before OK, so Nuevo must read it when saving.
		datos().edit().putBoolean("activarCalendario", true).commit();
		ok();

		// An insert intent for an all-day event is expected, with a title built from the contact's
		// name and the description, phone and email extras, and both values on separate lines of
		// the description.
		Intent evento = shadowOf(nuevo).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, evento.getAction());
		assertEquals("vnd.android.cursor.item/event", evento.getType());
		assertTrue(evento.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
		long inicio = evento.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
		// Only the local date of the begin time is compared, in the default zone, so the hour
		// within the day does not matter.
		assertEquals(LocalDate.parse(dia(7)), java.time.Instant.ofEpochMilli(inicio).atZone(ZoneId.systemDefault()).toLocalDate());
		assertEquals("Ana tiene que devolverte: El Quijote", evento.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("600222222", evento.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		assertEquals("ana@casa.example", evento.getStringExtra(Intent.EXTRA_EMAIL));
		assertTrue(Arrays.asList(evento.getStringExtra(CalendarContract.Events.DESCRIPTION).split("\n"))
				.containsAll(Arrays.asList("600222222", "ana@casa.example")));
	}

	@Test
	public void sinCalendarioActivadoNoHayEvento() {
		// The same loan with the preference never set: Nuevo finishes and starts nothing.
		prestarLibroAAnaHastaDentroDeUnaSemana();
		ok();
		assertTrue(nuevo.isFinishing());
		assertNull(shadowOf(nuevo).getNextStartedActivity());
	}

	@Test
	public void lasListasPreseleccionanLaCategoriaOLaPersona() {
		// Granted here because this test reaches Nuevo from the list screens, not through
		// elegirContacto.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		// With codObjeto libros|0, the add button must open Nuevo with Libros already checked.
		ObjetosPersonas libros = Robolectric.buildActivity(ObjetosPersonas.class,
				new Intent().putExtra("codObjeto", "libros|0")).setup().get();
		libros.findViewById(R.id.btAnyadirObjetosPersonas).performClick();
		nuevo = abrir(libros, Nuevo.class);
		assertTrue(marcado(R.id.btLibros));
		assertFalse(marcado(R.id.btOtros));

		// With codPersona clave-ana|0, the add button must open Nuevo showing Ana and with
		// personaElegida set to her key.
		PersonasObjetos deAna = Robolectric.buildActivity(PersonasObjetos.class,
				new Intent().putExtra("codPersona", "clave-ana|0")).setup().get();
		deAna.findViewById(R.id.btAnyadirPersonasObjetos).performClick();
		nuevo = abrir(deAna, Nuevo.class);
		assertEquals("Ana", texto(nuevo, R.id.tvNombreNuevo));
		assertEquals("clave-ana", nuevo.personaElegida);
	}
}
