package com.elmefen.thatsmine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmefen.thatsmine.stubs.ContactosFalsos;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** What the job tests share: the user's steps on the app's own screens. */
final class Ayudas {

	private Ayudas() {
	}

	/**
	 * The same preferences file and keys the app reads, so values put here are the ones the
	 * screens see.
	 */
	static SharedPreferences datos() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("datosMine", Context.MODE_PRIVATE);
	}

	/** A user who has given a name and allowed the contacts. */
	static void usuario() {
		// commit() writes before returning, so the name is in place before the next screen is
		// built.
		datos().edit().putString("nombre", "Lucía").commit();
		// Principal asks for READ_CONTACTS when it is missing, so it is granted here to keep the
		// screens from stopping at that request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	/** The user, and the contacts Ana, with a photo, and Berto, without one. */
	static ContactosFalsos anaYBerto() throws IOException {
		ContactosFalsos contactos = ContactosFalsos.registrar();
		// The path is relative to the working directory, so the tests must run from the module
		// directory.
		contactos.anyadir("Ana", "clave-ana", Files.readAllBytes(Paths.get("src/main/res/drawable/avatar_frame.png")));
		contactos.anyadir("Berto", "clave-berto", null);
		usuario();
		return contactos;
	}

	/** The day that is dias from today, as the app stores it (yyyy-MM-dd). */
	static String dia(int dias) {
		// LocalDate.toString() is ISO yyyy-MM-dd; 0 is today and -1 is yesterday, so the tests
		// never depend on the real date.
		return LocalDate.now().plusDays(dias).toString();
	}

	/** That day as the screens show it (formatoFecha, dd/mm/aaaa). */
	static String mostrado(String dia) {
		// MM is the month; a lowercase mm would be minutes.
		return LocalDate.parse(dia).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/** Lends through Nuevo with the preselection extras that the list screens send; fin null: no end. */
	static void prestar(String clave, String objeto, String descripcion, String inicio, String fin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Nuevo.class)
				.putExtra("personaPreseleccionadaID", clave).putExtra("objetoPreseleccionado", objeto);
		Nuevo nuevo = Robolectric.buildActivity(Nuevo.class, intent).setup().get();
		((EditText) nuevo.findViewById(R.id.etDescripcionPrestamo)).setText(descripcion);
		fecha(nuevo, R.id.btFechaPrestamo, inicio);
		if (fin != null) {
			// With no end picked, the button keeps its label and Nuevo stores 2099-12-31, as
			// NuevoTest checks.
			fecha(nuevo, R.id.btFechaFinPrestamo, fin);
		}
		nuevo.findViewById(R.id.btOkNuevo).performClick();
	}

	/** Picks a date in Nuevo's customdatepicker dialog. */
	static void fecha(Nuevo nuevo, int boton, String dia) {
		nuevo.findViewById(boton).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		LocalDate fecha = LocalDate.parse(dia);
		((DatePicker) dialogo.findViewById(R.id.dpStartDate)).updateDate(fecha.getYear(), fecha.getMonthValue() - 1, fecha.getDayOfMonth());
		dialogo.findViewById(R.id.btAceptarPicker).performClick();
	}

	/** The stored loans, codObjeto|codPersona|descripcion|fechaPrestamo|fechaFinPrestamo. */
	static List<String> guardados() {
		// Same database name and version as the app's DBHelper, so this reads the rows the screens
		// wrote.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), "BBDDThastsMine", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT codObjeto, codPersona, descripcion, fechaPrestamo, fechaFinPrestamo FROM prestamos", null);
		List<String> filas = new ArrayList<String>();
		while (c.moveToNext()) {
			// A null column would come out as the text "null".
			filas.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
		}
		db.close();
		return filas;
	}

	/** Starts the screen that pantalla opened, as the phone does, checking which one it is. */
	static <T extends Activity> T abrir(Activity pantalla, Class<T> clase) {
		// This takes the intent off the record, so each started screen is checked once; if nothing
		// was started it is null and the next line throws.
		Intent intent = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** How many rows a list screen shows. */
	static int filas(ListView lista) {
		// A list screen may have no adapter yet; that counts as zero rows.
		return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
	}

	/** Row i of a list screen, as its adapter draws it. */
	static View fila(ListView lista, int i) {
		// A null convertView makes the adapter build a new row; ListasTest passes a used row to
		// check recycling.
		return lista.getAdapter().getView(i, null, lista);
	}

	/** The drawable resource that image view id of vista shows. */
	static int dibujo(View vista, int id) {
		return shadowOf(((ImageView) vista.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/**
	 * Through the decor view, screens and single rows share one lookup.
	 */
	static String texto(Activity pantalla, int id) {
		return texto(pantalla.getWindow().getDecorView(), id);
	}

	/** The text of the last custom toast (toast_layout). */
	static String aviso() {
		return texto(ShadowToast.getLatestToast().getView(), R.id.txtMensaje);
	}

	/** Whether the last animation started on view id of pantalla has run to its end. */
	static boolean animado(Activity pantalla, int id) {
		View vista = pantalla.findViewById(id);
		List<Animation> animaciones = shadowOf(vista).getAnimations();
		// The latest animation is the last one in the list; with no animation at all this throws.
		return animaciones.get(animaciones.size() - 1).hasEnded();
	}

	static void esperar(int segundos) {
		// The main looper is paused in the tests, so timed posts run only when its clock is moved
		// forward here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
	}
}
