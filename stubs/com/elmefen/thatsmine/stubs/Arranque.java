package com.elmefen.thatsmine.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as the phone's launcher does, under Robolectric (which plays the phone
 * here), with the Contacts stand-in registered, and prints the screen on top and its texts.
 * Run it with: mvn -B -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		ContactosFalsos.registrar();
		Intent siguiente = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity arriba = null;
		// Each screen that the one on top opens comes on top of it, as on the phone.
		while (siguiente != null) {
			Class<? extends Activity> pantalla = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
			arriba = Robolectric.buildActivity(pantalla, siguiente).setup().get();
			siguiente = shadowOf(arriba).getNextStartedActivity();
		}
		System.out.println("Pantalla: " + arriba.getClass().getSimpleName());
		imprimir(arriba.getWindow().getDecorView());
	}

	private static void imprimir(View vista) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i));
			}
		} else if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			String nombre = vista.getId() > 0 ? vista.getResources().getResourceEntryName(vista.getId()) : "";
			if (texto.length() > 0) {
				System.out.println("  " + nombre + ": " + texto.getText());
			} else if (texto.getHint() != null) {
				System.out.println("  " + nombre + ": [" + texto.getHint() + "]");
			}
		}
	}
}
