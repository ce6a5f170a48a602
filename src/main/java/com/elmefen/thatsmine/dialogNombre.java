/*
 * Asks for the user's name and keeps reopening itself until a non-empty one is saved. The button
 * handler writes the name to shared preferences and sets sePuedeCerrar before finishing; empty
 * input shows a custom toast instead. onStop reads that flag: when it is still false, onStop
 * starts a new instance of this activity and finishes the current one.
 */
package com.elmefen.thatsmine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class dialogNombre extends Activity {
	
	Typeface custom_font;
	EditText etDialogNombre;
	/**
	 * Set only after the name has been stored; onStop relies on it to let the screen close.
	 */
	boolean sePuedeCerrar = false;
	
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the app's no-animation resources, so a relaunch from onStop does not visibly
		// animate.
		this.overridePendingTransition(R.anim.animation_activity_none, R.anim.animation_activity_none);
		
		// Si la versión de Android no es anterior a la 21 cambiar el color de la barra de estado
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar colours need this flag set before setStatusBarColor takes effect;
            // 0xFF27262E is an opaque colour.
            window.setStatusBarColor(0xFF27262E);
        }
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialognombre);
		
		custom_font = Typeface.createFromAsset(getAssets(), "Hero.otf");

		TextView tvDialogNombre = (TextView) findViewById(R.id.tvDialogNombre);
		TextView tvDialogNombre2 = (TextView) findViewById(R.id.tvDialogNombre2);
		TextView tvDialogNombre3 = (TextView) findViewById(R.id.tvDialogNombre3);
		tvDialogNombre.setTypeface(custom_font);
		tvDialogNombre2.setTypeface(custom_font);
		tvDialogNombre3.setTypeface(custom_font);
		etDialogNombre = (EditText) findViewById(R.id.etDialogNombre);
		etDialogNombre.setHintTextColor(0xFFDADBDB);
		etDialogNombre.setTypeface(custom_font);
		
		final Button btDialogNombre = (Button) findViewById(R.id.btDialogNombre);
		btDialogNombre.setTypeface(custom_font);
		btDialogNombre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Preferences file "datosMine" in private mode; other screens read the name
				// under key "nombre".
				SharedPreferences settings = getSharedPreferences("datosMine", MODE_PRIVATE);

				// Only an exactly empty string is rejected; input made only of spaces is saved.
				if (!etDialogNombre.getText().toString().equals("")) {

					SharedPreferences.Editor editor = settings.edit();
					editor.putString("nombre", etDialogNombre.getText().toString());
					// commit writes synchronously, so the name is stored before finish runs.
					editor.commit();
					
					sePuedeCerrar = true;
					finish();

				} else {
					Toast toast = new Toast(getApplicationContext());
					LayoutInflater inflater = getLayoutInflater();
					// The toast uses a custom layout whose text view gets the app font and the
					// message resource.
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
					// set a message
					TextView txtMsg = (TextView)layout.findViewById(R.id.txtMensaje);
					txtMsg.setTypeface(custom_font);
					txtMsg.setText(getResources().getString(R.string.debesPonerNombre));
					toast.setGravity(Gravity.BOTTOM |Gravity.CENTER,0,0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				}
			}
		});
	}
	
	/**
	 * onStop also runs when the user switches to another app. While the flag is still false, that
	 * switch starts a new copy of this dialog as well.
	 */
	protected void onStop() {
		super.onStop();
		
		// Si no se ha pulsado al botón, volver a abrir el diálogo
		if (sePuedeCerrar == false) {
			Intent i = new Intent(dialogNombre.this, dialogNombre.class);
			startActivity(i);
			finish();
		}
	}
}
