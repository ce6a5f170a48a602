/*
 * Shows and saves the user's settings in the private preferences file datosMine: a name, a
 * calendar switch and a level from 1 to 3 picked with three radio buttons. onCreate loads the
 * stored values into the widgets, and the save button writes them back only when the name is
 * non-empty, otherwise it shows a custom toast. The level is stored as a string and parsed back to
 * an integer on load. Each radio button's listener clears the other two so at most one stays
 * checked.
 */
package com.elmefen.thatsmine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class Ajustes extends Activity {

	Button btGuardarAjustes;
	SharedPreferences settings;
	Switch btActivarCalendario;
	EditText etAjustesNombre;
	RadioButton SMS1,SMS2,SMS3;
	TextView SMS1texto,SMS2texto,SMS3texto;
	Typeface custom_font;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ajustes);
		
		// Carga fuente
	     custom_font = Typeface.createFromAsset(getAssets(),
	                 "Hero.otf");
		
		TextView tvAjustes = (TextView)findViewById(R.id.tvAjustes);
		TextView tvAjustes2 = (TextView)findViewById(R.id.tvAjustes2);
		TextView tvAjustes3 = (TextView)findViewById(R.id.tvAjustes3);
		TextView tvAjustes4 = (TextView)findViewById(R.id.tvAjustes4);
		SMS1texto = (TextView)findViewById(R.id.SMS1texto);
		SMS2texto= (TextView)findViewById(R.id.SMS2texto);
		SMS3texto = (TextView)findViewById(R.id.SMS3texto);
		tvAjustes.setTypeface(custom_font);
		tvAjustes2.setTypeface(custom_font);
		tvAjustes3.setTypeface(custom_font);
		tvAjustes4.setTypeface(custom_font);
		SMS1texto.setTypeface(custom_font);
		SMS2texto.setTypeface(custom_font);
		SMS3texto.setTypeface(custom_font);
		etAjustesNombre = (EditText)findViewById(R.id.etAjustesNombre);
		btActivarCalendario = (Switch)findViewById(R.id.btActivarCalendario);
		etAjustesNombre.setHintTextColor(Color.rgb(218, 219, 219));
		etAjustesNombre.setTypeface(custom_font);	
		SMS1 = (RadioButton)findViewById(R.id.SMS1);
		SMS2 = (RadioButton)findViewById(R.id.SMS2);
		SMS3 = (RadioButton)findViewById(R.id.SMS3);
		// When a button becomes checked its listener unchecks the other two; setChecked(true) on
		// itself changes nothing, and the others' listeners then fire with false and do nothing,
		// so the calls do not loop.
		SMS1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked) {

		        if(isChecked){
		        SMS1.setChecked(true);
		        SMS2.setChecked(false);
		        SMS3.setChecked(false);
		        }
		        
		    }
		});
		SMS2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked) {

		        if(isChecked){
		        SMS1.setChecked(false);
		        SMS2.setChecked(true);
		        SMS3.setChecked(false);
		        }
		        
		    }
		});
		SMS3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked) {

		        if(isChecked){
		        SMS1.setChecked(false);
		        SMS2.setChecked(false);
		        SMS3.setChecked(true);
		        }
		        
		    }
		});
		// The keys nombre, activarCalendario and durezaTexto read below are the same ones the save
		// button writes.
		settings = getSharedPreferences("datosMine", MODE_PRIVATE);
		
		etAjustesNombre.setText(settings.getString("nombre", ""));
		btActivarCalendario.setChecked(settings.getBoolean("activarCalendario", false));
		// The level defaults to "1" when never saved; a stored "2" checks SMS2 and clears the
		// others, and any number outside 1 to 3 matches no case, leaving the buttons as the layout
		// set them.
		switch(Integer.parseInt(settings.getString("durezaTexto", "1"))){
		case 1 :
		SMS1.setChecked(true);
    	SMS2.setChecked(false);
    	SMS3.setChecked(false);
		break;
		case 2 :
		SMS1.setChecked(false);
    	SMS2.setChecked(true);
    	SMS3.setChecked(false);
		break;
		case 3 :
		SMS1.setChecked(false);
    	SMS2.setChecked(false);
    	SMS3.setChecked(true);
		break;
		}
		btGuardarAjustes = (Button)findViewById(R.id.btGuardarAjustes);
		btGuardarAjustes.setTypeface(custom_font);
		btGuardarAjustes.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  // An empty name blocks the whole save, so none of the three values is written
		    	  // until a name is typed.
		    	  if(!etAjustesNombre.getText().toString().equals("")){
		    	 SharedPreferences.Editor editor = settings.edit();
		         editor.putString("nombre", etAjustesNombre.getText().toString());
		         editor.putBoolean("activarCalendario", btActivarCalendario.isChecked());
		         // Starts at "1", so if no button is checked the saved level is 1.
		         String strDureza = "1";
		         if (SMS1.isChecked()){
		        	 strDureza = "1";
		         }
		         else{
		        	 if(SMS2.isChecked()){
		        		 strDureza = "2";
		        	 }
		        	 else{
		        		 if(SMS3.isChecked()){
		        			 strDureza = "3";
		        		 }
		        	 }
		         }
		         editor.putString("durezaTexto", strDureza);
		         // commit writes synchronously, so the values are stored before finish closes the
		         // screen.
		         editor.commit();
		         finish();
		    	  }
		    	  else{

		  			Toast toast = new Toast(getApplicationContext());

		  			LayoutInflater inflater = getLayoutInflater();
		  			// The toast uses a custom layout with the app font, a message from string
		  			// resources, bottom-centre placement and the long duration.
		  			View layout = inflater.inflate(R.layout.toast_layout,
		  			  (ViewGroup) findViewById(R.id.lytLayout));
		  			TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);

		  			txtMsg.setTypeface(custom_font);
		  			txtMsg.setText(getResources().getString(R.string.debesPonerNombre));

		  			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		  			toast.setDuration(Toast.LENGTH_LONG);
		  			toast.setView(layout);
		  			toast.show();

		              
		    	  
		    	  }
		      }
		  });
		
	}
	@Override
	    public void onBackPressed() {

	       // Finishing with the no-op animation pair closes the screen without the default exit
	       // transition.
	       finish();
	       overridePendingTransition(R.anim.animation_activity_none,
					R.anim.animation_activity_none);
	    }
}
