package com.elmefen.thatsmine;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PersonasObjetos extends ListActivity {
	private IconListViewAdapter m_adapter;
	private SQLiteDatabase db;
	private ArrayList<String>prestamos = null;
	Typeface custom_font;	
	String persona;
	String nombre = "";
	long id = 0;
	ListView lvObjetos;
	
    public void onCreate(Bundle savedInstanceState) {
    	//Quitar barra de título
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	//Sin animación de transición
    	overridePendingTransition(R.anim.animation_activity_none, R.anim.animation_activity_none);
		//En Lollipop la statusbar está en la misma paleta que la hoja
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    	  // requestWindowFeature above has to run before setContentView, which is why it comes
    	  // ahead of super.onCreate and the layout.
    	  Window window = getWindow();
    	  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	  // The status bar colour is only set on Lollipop and later, where setStatusBarColor
    	  // exists. It needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
    	  window.setStatusBarColor(0xFF27262E);
    	}
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.personasobjetos);

		//Extraigo la fuente de la carpeta assets
		custom_font = Typeface.createFromAsset(getAssets(), "Hero.otf");
				
    	//Crear lista
  		lvObjetos = getListView();

		//Rescato la información que me pasaba Personas y relleno por persona la pantalla
        Bundle par = getIntent().getExtras();
		persona = par.getString("codPersona");
		// The "codPersona" extra must contain a '|'. Only the part before the first one is kept,
		// and it is used as the contact lookup key and as the key for the prestamos table.
		persona = persona.substring(0,persona.indexOf('|'));
		
		nombre = "";
		id = 0;
		// The contact is looked up by that key. If no row comes back, nombre stays empty and id
		// stays 0.
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, persona);
		Cursor c1 = managedQuery(lookupUri, null, null, null, null);
		if (c1.moveToFirst()) {
			nombre = c1.getString(c1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			id = c1.getLong(c1.getColumnIndex(ContactsContract.Contacts._ID));
		}
		
    	//Botón para ir a Ajustes
    	Button btAjustesPersonasObjetos = (Button) findViewById(R.id.btAjustesPersonasObjetos);
    	btAjustesPersonasObjetos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    Intent i = new Intent(PersonasObjetos.this, Ajustes.class);
                    startActivity(i);
            }
    	});

    	//Botón para ir a Nuevo con la persona preseleccionada
    	Button btAnyadirPersonasObjetos = (Button) findViewById(R.id.btAnyadirPersonasObjetos);
    	btAnyadirPersonasObjetos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    Intent i = new Intent(PersonasObjetos.this, Nuevo.class);
                    // This passes the lookup key, not the contact _ID, so Nuevo can preselect this
                    // person.
                    i.putExtra("personaPreseleccionadaID", persona);
                    startActivity(i);
            }
    	});
    	
    	//Botones de menú
    	Button btObjetosPersonasObjetos = (Button) findViewById(R.id.btObjetosPersonasObjetos);
    	btObjetosPersonasObjetos.setTypeface(custom_font);
    	btObjetosPersonasObjetos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    Intent i = new Intent(PersonasObjetos.this, Objetos.class);
                    startActivity(i);
                    // The menu targets finish this screen so the menu screens don't pile up on the
                    // back stack.
                    finish();
            }
    	});

    	Button btPrincipalPersonasObjetos = (Button) findViewById(R.id.btPrincipalPersonasObjetos);
    	btPrincipalPersonasObjetos.setTypeface(custom_font);
    	btPrincipalPersonasObjetos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    Intent i = new Intent(PersonasObjetos.this, Principal.class);
                    startActivity(i);
                    finish();
            }
    	});

    	Button btPersonasPersonasObjetos = (Button) findViewById(R.id.btPersonasPersonasObjetos);
    	btPersonasPersonasObjetos.setTypeface(custom_font);
    	btPersonasPersonasObjetos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    Intent i = new Intent(PersonasObjetos.this, Personas.class);
                    startActivity(i);
                    finish();
            }
    	});

    	Button btAcercaPersonasObjetos = (Button) findViewById(R.id.btAcercaPersonasObjetos);
    	btAcercaPersonasObjetos.setTypeface(custom_font);
    	btAcercaPersonasObjetos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    Intent i = new Intent(PersonasObjetos.this, Acerca.class);
                    startActivity(i);
                    finish();
            }
    	});

    }    
    
    protected void onResume() { 
    	//Llama al onResume de ListActivity
    	super.onResume(); 

		// Incorporar los elementos al ArrayList para que se los pueda coger el Adapter
		DBHelper dbhelper = new DBHelper(this, "BBDDThastsMine", null, 1);
    	// A new helper and a new readable connection are opened on each resume and closed below in
    	// the same call.
    	db = dbhelper.getReadableDatabase();

        //Cargo el array de datos con todo lo que tiene a su cargo
		String[] VectorParametros = {persona};

		Cursor c = db.rawQuery("SELECT codPrestamo, codObjeto, codPersona, fechaPrestamo, fechaFinPrestamo, descripcion FROM prestamos WHERE codPersona = ?", VectorParametros);
		prestamos = new ArrayList<String>();
		// Nos aseguramos de que existe al menos un registro
		if (c.moveToFirst()) {
		    // Recorremos el cursor hasta que no haya más registros
			do {
				// The fields are joined with '|' in this fixed order. getView and Nuevo
				// split by position, so the first five fields must not contain '|'. descripcion
				// goes last, so it may contain '|'.
				prestamos.add(c.getInt(0)+"|"+c.getString(1)+"|"+c.getString(2)+"|"+c.getString(3)+"|"+c.getString(4)+"|"+c.getString(5));

		    } while(c.moveToNext());
		}
		c.close();

		//Extraigo el título de la pantalla
		TextView tvTituloPersonasObjetos = (TextView) findViewById(R.id.tvTituloPersonasObjetos);
		tvTituloPersonasObjetos.setTypeface(custom_font);
		// The "cosasQueTiene" string holds "####" as the place for the contact name. The name is
		// empty if the contact was not found.
		String TituloPersonasObjetos=getResources().getString(getResources().getIdentifier("cosasQueTiene","string", getPackageName())).replace("####", nombre);
		tvTituloPersonasObjetos.setText(TituloPersonasObjetos);

		// The cursor has been read fully into prestamos before the database is closed. The adapter
		// only holds strings.
		db.close();
		
	  	//Creo el ArrayAdapter
        m_adapter = new IconListViewAdapter(this,R.layout.rowprincipal, prestamos);
        // The list is rebuilt on every resume, so loans added or changed in Nuevo
        // show on return.
        setListAdapter(m_adapter);
	}
    

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
       	// The item is the full '|'-joined loan string. Nuevo receives it unchanged.
       	Object o = this.getListAdapter().getItem(position);
        String datosPrestamo = o.toString();

        Intent i = new Intent(this, Nuevo.class);
        i.putExtra("datosPrestamo", datosPrestamo);
        startActivity(i);
    }    
    
    //Para que con el botón "atrás" del propio dispositivo vuelva a Personas
    @Override
    public void onBackPressed() {
        // Back always returns to Personas, whatever screen opened this one. finish() drops this
        // screen from the stack.
        Intent i = new Intent(this, Personas.class);
        startActivity(i);
        finish();
    	// This is applied after finish() so the exit uses the same no-animation transition as the
    	// entry.
    	overridePendingTransition(R.anim.animation_activity_none, R.anim.animation_activity_none);    	
        return;
    }
    
    public class IconListViewAdapter extends ArrayAdapter<String> {

    	// ArrayList donde se encuentran los items (imagen+texto) a ser mostrados
    	ArrayList<String> items;

	    /**
	     * The row layout given here is replaced in getView, which inflates rowpersonasobjetos
	     * itself.
	     */
	    public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
	    	super(context, textViewResourceId, objects);
	    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Recycled rows are reused. Every visibility and colour is set on both branches so
                // stale values from another row don't carry over.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.rowpersonasobjetos, null);
                }
                String p = this.getItem(position);
                
                if (p != null) {
                		//Elementos: codPrestamo, codObjeto, codPersona, fechaPrestamo, fechaFinPrestamo, descripcion
                		p = p.substring(p.indexOf('|')+1);
                		String codObjeto = p.substring(0,p.indexOf('|'));
                		p = p.substring(p.indexOf('|')+1);
                		// This skips codPersona, which is not shown in the row.
                		p = p.substring(p.indexOf('|')+1);
                		String fechaPrestamo = p.substring(0,p.indexOf('|'));
                		p = p.substring(p.indexOf('|')+1);
                		String fechaFinPrestamo = p.substring(0,p.indexOf('|'));
                		p = p.substring(p.indexOf('|')+1);
                		// descripcion is whatever is left, including any further '|'.
                		String descripcion = p;

                		//Adecuar las fechas
                		String strFechaUsuario = getResources().getString(R.string.formatoFecha);
                		// The stored date is read by position: year at 0-4, month at 5-7, day at
                		// 8-10. The user format string carries "dd", "mm" and "aaaa" placeholders.
                		// "mm" is replaced before "aaaa" is touched, so the order of replacements
                		// matters only if the format text shares those letters.
                		strFechaUsuario = strFechaUsuario.replace("dd", fechaPrestamo.substring(8, 10));
                		strFechaUsuario = strFechaUsuario.replace("mm", fechaPrestamo.substring(5, 7));
                		strFechaUsuario = strFechaUsuario.replace("aaaa", fechaPrestamo.substring(0, 4));
                		fechaPrestamo = strFechaUsuario;

                		String anyo = fechaFinPrestamo.substring(0, 4);
                		String mes = fechaFinPrestamo.substring(5, 7);
                		String dia = fechaFinPrestamo.substring(8, 10);

                		//Preparo la fecha de fin para poder comparar si es anterior al día de hoy
                	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                	    Date fechaFinDate = null;
                	    try {
                	        fechaFinDate = sdf.parse(dia+"/"+mes+"/"+anyo);
                	    } catch (ParseException e) {
                	        e.printStackTrace();
                	    }

                	    strFechaUsuario = getResources().getString(R.string.formatoFecha);
                		strFechaUsuario = strFechaUsuario.replace("dd", dia);
                		strFechaUsuario = strFechaUsuario.replace("mm", mes);
                		strFechaUsuario = strFechaUsuario.replace("aaaa", anyo);
                		fechaFinPrestamo = strFechaUsuario;

                		ImageView fotoobjeto = (ImageView)v.findViewById(R.id.fotoobjetoPersonasObjetos);
                		TextView nombreObjeto = (TextView)v.findViewById(R.id.nombreObjetoPersonasObjetos);
                		nombreObjeto.setTypeface(custom_font);
                		TextView tvFechaPrestamo = (TextView)v.findViewById(R.id.tvFechaPrestamoPersonasObjetos);
                		tvFechaPrestamo.setTypeface(custom_font);
                		TextView tvFechaFinPrestamo = (TextView)v.findViewById(R.id.tvFechaFinPrestamoPersonasObjetos);
                		tvFechaFinPrestamo.setTypeface(custom_font);
                		ImageView ivSinFinPrestamo = (ImageView)v.findViewById(R.id.ivSinFinPrestamoPersonasObjetos);
                		
                		nombreObjeto.setText(descripcion);
                		tvFechaPrestamo.setText(fechaPrestamo);
                		//Controlar si no hay fecha de fin de préstamo
                		if(fechaFinPrestamo.indexOf("2099")==-1) {
                    		tvFechaFinPrestamo.setText(fechaFinPrestamo);
                    		ivSinFinPrestamo.setVisibility(View.GONE);
                    		tvFechaFinPrestamo.setVisibility(View.VISIBLE);

                		} else {
                    		tvFechaFinPrestamo.setVisibility(View.GONE);
                    		ivSinFinPrestamo.setVisibility(View.VISIBLE);
                		}
                		
        				//Icono según la categoría del objeto
                		int resourcedItem = getResources().getIdentifier("icono"+codObjeto, "drawable", getPackageName());
                		fotoobjeto.setImageResource(resourcedItem);
                		
                		//Compruebo si está adeudado para hacer que aparezca rojo
                		Date hoy = new Date();
                		// fechaFinDate is midnight at the start of the end day. Any time after 00:00 on
                		// the end day is "after", so a loan due today already shows red.
                		if (hoy.after(fechaFinDate)) {
                   		 tvFechaFinPrestamo.setTextColor(0xFFCD6654);
                		} else {
							tvFechaFinPrestamo.setTextColor(0xFFB8C1C1);
						}
                }
                return v;
        }

    }	    

    
}
