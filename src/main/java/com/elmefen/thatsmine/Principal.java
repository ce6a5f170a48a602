/*
 * Shows the user's loans as a list on the main screen and opens the other screens from its
 * buttons. Each onResume reads the loans from the prestamos table and joins each row into one
 * pipe-separated string. IconListViewAdapter splits that string again and fills a row with the
 * dates, the object icon, and the contact's name and photo. Building the adapter needs
 * READ_CONTACTS, so on newer systems onResume may leave that step to onRequestPermissionsResult.
 * onResume also opens an overdue-loans dialog when the stored day differs from today's, and
 * onPause and onResume switch the flag that allows the button animation.
 */
package com.elmefen.thatsmine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Principal extends ListActivity {

	Button btNuevo;
	/**
	 * Loans as strings of the form
	 * codPrestamo|codObjeto|codPersona|fechaPrestamo|fechaFinPrestamo|descripcion, rebuilt on
	 * every onResume; onRequestPermissionsResult builds its adapter from this list, so the list is
	 * filled before the permission request is sent.
	 */
	private ArrayList<String> prestamos = null;
	private IconListViewAdapter m_adapter;
	ListView lvPrestamos;
	private SQLiteDatabase db;
	Typeface custom_font;
	/**
	 * Cleared in onPause and set again 50 ms after each onResume; onCreate only plays the button
	 * animation while it is true.
	 */
	boolean animar=true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		//Sin barra de título
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.animation_activity_none,R.anim.animation_activity_none);		
		// setStatusBarColor exists only from Lollipop on, and the bar color is drawn only while
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		      Window window = this.getWindow();
		      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		      window.setStatusBarColor(0xff27262e);
		}				
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Loaded once and shared by the buttons, every list row and the permission-refused toast.
        custom_font = Typeface.createFromAsset(getAssets(),  "Hero.otf");        
        lvPrestamos = getListView();
        btNuevo = (Button) findViewById(R.id.btNuevo);
        btNuevo.setTypeface(custom_font);
        btNuevo.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 // Opens Nuevo with no extras, whereas a row tap passes the loan string under
				 // datosPrestamo.
				 Intent i = new Intent(Principal.this, Nuevo.class);
		         Principal.this.startActivity(i);
				 }
	    });
        Button btAjustesPrincipal = (Button) findViewById(R.id.btAjustesPrincipal);        
        btAjustesPrincipal.setTypeface(custom_font);
        btAjustesPrincipal.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
                 
				 Intent i = new Intent(Principal.this, Ajustes.class);
		         // Unlike the Objetos, Personas and Acerca buttons, this one does not finish, so
		         // this screen stays on the back stack under Ajustes.
		         Principal.this.startActivity(i);		         
				 }
	    });
        Button btObjetos = (Button) findViewById(R.id.btObjetos);
        btObjetos.setTypeface(custom_font);
        btObjetos.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
                 
				 Intent i = new Intent(Principal.this, Objetos.class);
		         Principal.this.startActivity(i);		        
		         //Para que al pulsar atrás en otra parte de la app no te lleve aquí y sino que cierre la app
		         Principal.this.finish();
				 }
	    });
        Button btPersonas = (Button) findViewById(R.id.btPersonas);
        btPersonas.setTypeface(custom_font);
        btPersonas.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
                
				 Intent i = new Intent(Principal.this, Personas.class);
		         Principal.this.startActivity(i);	
		         Principal.this.finish();
				 }
	    });
        Button btAcerca = (Button) findViewById(R.id.btAcerca);
        btAcerca.setTypeface(custom_font);
        btAcerca.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View arg0) {
            
				 Intent i = new Intent(Principal.this, Acerca.class);
		         Principal.this.startActivity(i);		        
		         Principal.this.finish();
				 }
        });
        // Only styled here; animaciones looks it up again by id to animate it.
        Button btPrincipal = (Button) findViewById(R.id.btPrincipal);
        btPrincipal.setTypeface(custom_font);
        
        SharedPreferences settings = getSharedPreferences("datosMine", MODE_PRIVATE);
        // An empty or missing nombre means no name has been saved yet, so dialogNombre opens and
        // the animation is skipped.
        if (settings.getString("nombre", "").equals(""))
        {
        	Intent in = new Intent(this, dialogNombre.class);                
        	startActivity(in);
        }
        else
        {
        	if (animar) animaciones();        	
		}        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		//1º Coger préstamos de BBDD excepto los de objeto "¿?"
		DBHelper dbhelper = new DBHelper(this,"BBDDThastsMine", null, 1);	    
		db = dbhelper.getReadableDatabase();				
	    String[] args = new String[] {"¿?" };
	    // Rows whose codObjeto is "¿?" are left out; sorting the date text descending puts the
	    // newest loans first only because dates are stored as yyyy-MM-dd.
	    Cursor c = db.rawQuery("SELECT codPrestamo, codObjeto, codPersona, fechaPrestamo, fechaFinPrestamo, descripcion FROM prestamos WHERE codObjeto <> ? order by fechaPrestamo DESC", args);	
	    // Recorremos el cursor añadiendo datos al array de string
	    prestamos=new ArrayList<String>();
	    if (c.moveToFirst()) {
	     do {
	    	 // The numeric key becomes text so all six fields can be joined with '|'. getView
	    	 // splits on the first five bars and keeps the rest as the description, so only the
	    	 // description may contain that character.
	    	 String codPrestamo = c.getInt(0)+"";
	    	 String codObjeto = c.getString(1);
	    	 String codPersona = c.getString(2);
	    	 String fechaInicio = c.getString(3);
	    	 String fechaFin = c.getString(4);
	    	 String descripcion = c.getString(5);
	    	 prestamos.add(codPrestamo+"|"+codObjeto+"|"+codPersona+"|"+fechaInicio+"|"+fechaFin+"|"+descripcion);
	      } while(c.moveToNext());
	     }
	    c.close();
	    db.close();
	    if (prestamos.size()>0){	    	
	    	//Carcagar adaptador permitiendo permisos
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
			}
			else {
				m_adapter = new IconListViewAdapter(this, R.layout.rowprincipal, prestamos);
				this.setListAdapter(m_adapter);
			}
	    } else {
	    	// With no loans left, the rows of the last resume go too.
	    	setListAdapter(null);
	    }
	    //Avisar préstamos caducados una vez al día
	    Calendar cal = Calendar.getInstance();
	    String year=cal.get(Calendar.YEAR)+"";
        String month=(cal.get(Calendar.MONTH)+1)+"";
        String day=cal.get(Calendar.DAY_OF_MONTH)+"";
        // Padding month and day to two digits gives yyyy-MM-dd, the stored form, so the <= text
        // comparison below orders by calendar date.
        if (month.length()==1) month="0"+month;
        if (day.length()==1) day="0"+day;
        String fechaHoy=year+"-"+month+"-"+day;
	    
	    SharedPreferences settings = getSharedPreferences("datosMine", MODE_PRIVATE);
	    // The key holds only the two-digit day of the month last warned about, and it is compared
	    // with today's day of the month.
	    if (!settings.getString("avisadoCaducados", "").equals(day))
		{
			db = dbhelper.getReadableDatabase();				
		    String[] args2 = new String[] {fechaHoy};
		    // Counts over the whole table, including the "¿?" rows the list leaves out; an end
		    // date equal to today already counts.
		    Cursor cur = db.rawQuery("SELECT COUNT(*) AS caducados FROM prestamos WHERE fechaFinPrestamo <= ?", args2);	
		    // Recorremos el cursor leyendo el número de préstamos caducados
		    int caducados=0;
		    // COUNT(*) yields a single row, so the loop reads one value.
		    if (cur.moveToFirst()) {
		     do {
		    	 caducados = cur.getInt(0);
		      } while(cur.moveToNext());
		     }
		    cur.close();
		    db.close();
		    // The day is saved only when something was overdue, so a day with none leaves the key
		    // unchanged and the check runs again on the next resume.
		    if (caducados>0)
		    {
		    	//Cojo la referencia a la Preferencia que hayamos creado previamente por ejemplo avisadoCaducados
				SharedPreferences.Editor editor = settings.edit();
				//Cargo el valor de day para la key avisadoCaducados
				editor.putString("avisadoCaducados", day );
				//Hago un commit de los valores para que los almacene
				editor.commit();
		    	Intent ic = new Intent(this, dialogAvisoCaducados.class);
		    	// Passed as text under the extra caducados.
		    	ic.putExtra("caducados", caducados+"");
	        	startActivity(ic);
		    }		    
		}		
		
		//Se vuelve a permitir animar tras un pequeño retardo
		new Handler().postDelayed(new Runnable(){
			// Runs on the main thread 50 ms after onResume and undoes the clear done in onPause.
			public void run() {
				animar=true;
			}
		}, 50); 
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// The item is the pipe-joined loan string, so Nuevo receives all six fields in the one
		// extra.
		Object o = this.getListAdapter().getItem(position);
		String datosPrestamo = o.toString();
		Intent i = new Intent(Principal.this, Nuevo.class);
		i.putExtra("datosPrestamo", datosPrestamo);
		Principal.this.startActivity(i);
		
	}
	/**
	 * Returns the full-size contact photo if there is one, otherwise the thumbnail, otherwise
	 * null. Rows whose contact was not found call this with id 0.
	 */
	public InputStream openPhoto(long contactId) 
	{
		InputStream fotoGrande = openDisplayPhoto(contactId);
						
		if (fotoGrande == null) 
		{
			//Si no hay foto grande se usa la miniatura
			fotoGrande = openThumbnailPhoto(contactId);
		} 
		return fotoGrande;
	}
	
	@SuppressLint("InlinedApi")
	public InputStream openDisplayPhoto(long contactId) 
	{
	    Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	    Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);
	    FileInputStream stream = null;
	    
	    try 
	    {
	         AssetFileDescriptor fd =
	             this.getContentResolver().openAssetFileDescriptor(photoUri, "r");
	         // A contact with no display photo makes openAssetFileDescriptor throw
	         // FileNotFoundException, which is an IOException, so the catch turns it into a null
	         // return that openPhoto treats as no photo.
	         stream = fd.createInputStream();
	     
   	    } 
	    catch (IOException e) 
	    {
	    
	    }
	    return stream;
	}
	
	public InputStream openThumbnailPhoto(long contactId) 
	{
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    Cursor cursor = this.getContentResolver().query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
	     
	    if (cursor != null) 
	    {
	        try 
	        {
	            // The thumbnail is read whole into memory as a blob, so the returned stream does
	            // not need the cursor; finally closes the cursor even on the early return.
	            if (cursor.moveToFirst()) 
	            {
	                byte[] data = cursor.getBlob(0);
	                if (data != null) 
	                {
	                    return new ByteArrayInputStream(data);
	                }
	            }
	        } 
	        finally 
	        {
	            cursor.close();
	        }
	    }
        return null;
	}
	
	public class IconListViewAdapter extends ArrayAdapter<String> {
		
		 ArrayList<String> items;
		 
		 public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			 super(context, textViewResourceId, objects);
		 }
		
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		 View v = convertView;
		 // Rows are recycled, so a non-null convertView is reused and every view below is set for
		 // each loan, not only when the row is inflated.
		 if (v == null) {
			 LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 v = vi.inflate(R.layout.rowprincipal, null);
		 }
		 
		 String o = this.getItem(position);
		 if (o != null) {
			 // Each step takes the text before the next '|' and then drops that text and the bar;
			 // for example 'a|b|c' gives 'a' and leaves 'b|c'. A string with fewer than five bars
			 // makes indexOf return -1 and substring throw.
			 String codPrestamo = o.substring(0,o.indexOf('|'));
			 o = o.substring(o.indexOf('|')+1);
			 String objeto = o.substring(0,o.indexOf('|'));
			 o = o.substring(o.indexOf('|')+1);
			 String persona = o.substring(0,o.indexOf('|'));
			 o = o.substring(o.indexOf('|')+1);
			 String fechaInicio = o.substring(0,o.indexOf('|'));
			 o = o.substring(o.indexOf('|')+1);
			 String fechaFin = o.substring(0,o.indexOf('|'));
			 o = o.substring(o.indexOf('|')+1);
			 String descripcion = o;
			 //Datos a formato local
			 String fechaInicioFormateada=getResources().getString(R.string.formatoFecha).replace("dd", fechaInicio.substring(8,10)).replace("mm", fechaInicio.substring(5,7)).replace("aaaa",fechaInicio.substring(0,4));
			 String anyoFin=fechaFin.substring(0,4);
			 String mesFin=fechaFin.substring(5,7);
			 String diaFin=fechaFin.substring(8,10);
			 //Fecha fin como Date para compararla con hoy
			 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			 Date fechaFinDate = null;
			try {
				// The end date is rebuilt as dd/MM/yyyy only to get a Date to compare with today
				// below; on a parse failure fechaFinDate stays null.
				fechaFinDate = sdf.parse(diaFin+"/"+mesFin+"/"+anyoFin);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			 
			 String fechaFinFormateada=getResources().getString(R.string.formatoFecha).replace("dd", diaFin).replace("mm", mesFin).replace("aaaa",anyoFin);
			 String nombre = "";			 
			 long id = 0;
			 // codPersona is used as a contact lookup key; when no contact matches, nombre stays
			 // empty and id stays 0.
			 Uri lookupUri = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_LOOKUP_URI,persona);
			 Cursor result = getContentResolver().query(lookupUri,null,null,null,null);
			 if (result.moveToFirst())
			 {
				 nombre = result.getString(result.getColumnIndex(Contacts.DISPLAY_NAME));
				 id = result.getLong(result.getColumnIndex(Contacts._ID));				 
			 }
			 result.close();
			 
			 TextView descPrestamo = (TextView) v.findViewById(R.id.descPrestamo);
			 descPrestamo.setTypeface(custom_font);
			 ImageView iconPrestamo = (ImageView) v.findViewById(R.id.iconPrestamo);
			 ImageView ivMarcoFotoPrincipal = (ImageView) v.findViewById(R.id.ivMarcoFotoPrincipal);
			 ImageView ivFotoMarco = (ImageView) v.findViewById(R.id.ivFotoMarco);
			 TextView tvFechaPrestamo = (TextView) v.findViewById(R.id.tvFechaPrestamo);
			 tvFechaPrestamo.setTypeface(custom_font);
			 TextView tvFechaFinPrestamo = (TextView) v.findViewById(R.id.tvFechaFinPrestamo);
			 tvFechaFinPrestamo.setTypeface(custom_font);
			 ImageView ivSinFinPrestamo = (ImageView) v.findViewById(R.id.ivSinFinPrestamo);
			 TextView tvNombreMorosoPrestamo = (TextView) v.findViewById(R.id.tvNombreMorosoPrestamo);			 
			 tvNombreMorosoPrestamo.setTypeface(custom_font);
			 			
			 //Cargar ListView
			 descPrestamo.setText(descripcion);			 
			 tvFechaPrestamo.setText(fechaInicioFormateada);
			 // A formatted end date that contains 2099 is shown as the ivSinFinPrestamo image
			 // instead of a date. Both branches set both visibilities because the row may be
			 // recycled.
			 if (fechaFinFormateada.indexOf("2099")==-1){
				 tvFechaFinPrestamo.setText(fechaFinFormateada);
				 ivSinFinPrestamo.setVisibility(View.GONE);
				 tvFechaFinPrestamo.setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 tvFechaFinPrestamo.setVisibility(View.GONE);
				 ivSinFinPrestamo.setVisibility(View.VISIBLE);
			 }						 
			 // The drawable is found by name from the object code; a name with no drawable gives
			 // id 0.
			 iconPrestamo.setImageResource(getResources().getIdentifier("icono"+objeto, "drawable", getPackageName()));
			 tvNombreMorosoPrestamo.setText(nombre);	
			 Date today = new Date();
		     // fechaFinDate is midnight at the start of the end day, so during the end day itself
		     // today is already after it and the date takes the first color. This matches the <=
		     // count in onResume.
		     if (today.after(fechaFinDate))			    	
		       tvFechaFinPrestamo.setTextColor(0xffCA5244);
		     else				    	
		       tvFechaFinPrestamo.setTextColor(0xffB8C1C1);		
			 
			 InputStream foto = openPhoto(id);
			 if (foto==null)
			 {
				 ivMarcoFotoPrincipal.setImageResource(R.drawable.avatar_default);
				 // A recycled row may still show the photo of the contact it last held.
				 ivFotoMarco.setVisibility(View.GONE);
			 }
			 else
			 {
				 ivMarcoFotoPrincipal.setImageResource(R.drawable.avatar_frame);
				 // The bitmap is decoded before the stream is closed; a failure on close is
				 // ignored because the bitmap is already built.
				 Bitmap bitmap = BitmapFactory.decodeStream(foto);
				 try { foto.close(); } catch (IOException e) { }
				 ivFotoMarco.setImageBitmap(bitmap);
				 ivFotoMarco.setVisibility(View.VISIBLE);
			 }		
		 }
		 return v;
		 }		 
	 }
	
	@Override
	protected void onPause() {		
		super.onPause();
		// Keeps the button animation from running until onResume sets the flag again.
		animar=false;
	}
	
	// fija el permiso otorgado o denegado
	@Override
	public void onRequestPermissionsResult(int requestCode,
												String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case ASK_MULTIPLE_PERMISSION_REQUEST_CODE:
				// Only the first result is checked, because the request asks for READ_CONTACTS
				// alone; an interrupted request gives no result and counts as refused.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// onResume asked before building the adapter, so it is built here.
					m_adapter = new IconListViewAdapter(this, R.layout.rowprincipal, prestamos);
					runOnUiThread(new Runnable() {
						public void run() {
							setListAdapter(m_adapter);
				      }
				    });
					
				} else {
					// On refusal, a toast in the app font shows debesAceptarPermisos, and finish
					// closes the screen, which cannot fill its rows without contacts.
					Toast toast = new Toast(getApplicationContext());
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
					TextView txtMsg = (TextView)layout.findViewById(R.id.txtMensaje);
					txtMsg.setTypeface(custom_font);
					txtMsg.setText(getResources().getString(R.string.debesAceptarPermisos));
					toast.setGravity(Gravity.BOTTOM| Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
					finish();
				}
				break;
		}
	}
	
	/**
	 * Ties the requestPermissions call in onResume to the matching case in
	 * onRequestPermissionsResult.
	 */
	private static final int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 100;
	
	//Animación del botón principal
	public void animaciones()
	{
		// The button is looked up again by id because onCreate keeps it only in a local variable.
		// runOnUiThread runs the animation at once when called on the UI thread.
		final Button btPrincipal = (Button) findViewById(R.id.btPrincipal);
		final Animation animamenu = AnimationUtils.loadAnimation(this, R.anim.botonmenu);	
		Runnable enviarAnimacion = new Runnable(){ 
            public void run() { 
            	btPrincipal.startAnimation(animamenu);
            } 
         };
         runOnUiThread(enviarAnimacion);
	}
}
