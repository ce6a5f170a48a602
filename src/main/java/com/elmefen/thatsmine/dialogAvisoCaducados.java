/*
 * Shows a dialog about loans whose end date has passed. The "caducados" extra picks the path: a
 * value of 1 fills a single-loan layout, and any other number fills a grouped layout with one slot
 * per person. Both paths query the prestamos table for rows with fechaFinPrestamo on or before
 * today's date. They then resolve each stored person key to a device contact, whose name and photo
 * come from openPhoto. openPhoto tries the full-size display photo first and falls back to the
 * thumbnail blob. The database is opened inside whichever branch runs and closed once at the end
 * of onCreate.
 */
package com.elmefen.thatsmine;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class dialogAvisoCaducados extends Activity {

	// Para bbdd
	private SQLiteDatabase db;	
	
	// Letras personalizadas
	Typeface custom_font;
	
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content view is set, so it runs ahead
		// of both setContentView calls below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		custom_font = Typeface.createFromAsset(getAssets(), "Hero.otf");
		
		//INTENT-EXTRAS PARA SABER SI SON CADUCADOS MULTIPLES O SINGULAR
		Intent intent = getIntent();
		// Integer.parseInt reads this string below, and a non-numeric value makes it throw.
		String valorCaducados = intent.getExtras().getString("caducados");

		// COGEMOS LA FECHA ACTUAL, FORMATO 0000-00-00
		Calendar cal = Calendar.getInstance();
		String year = ""+cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		String month = "" + (cal.get(Calendar.MONTH) + 1);
		String day = "" + cal.get(Calendar.DAY_OF_MONTH);

		// Zero padding keeps the date at a fixed width, so month 3 becomes "03" and day 9 becomes
		// "09". This makes the text comparison in the queries order the same way the dates do.
		if (month.length() == 1){
			month = "0" + month;
		}
		if (day.length() == 1){
			day = "0" + day;
		}
		final String fechaHoy = year + "-" + month + "-" + day;

		// SI SOLO HAY UN CADUCADO
		if (Integer.parseInt(valorCaducados) == 1) {
			setContentView(R.layout.dialogavisocaducados);

			final TextView tvDialogAvisoCaducados = (TextView) findViewById(R.id.tvDialogAvisoCaducados);
			tvDialogAvisoCaducados.setTypeface(custom_font);
		
			// ENTRAMOS EN LA BBDD
			DBHelper dbHelper = new DBHelper(this, "BBDDThastsMine", null, 1);
			// CREAMOS DBLECTURA PARA QUE SEA SOLO DE LECTURA
			db = dbHelper.getReadableDatabase();

			String[] args2 = new String[] { fechaHoy };
			// The SQL compares fechaFinPrestamo as text against fechaHoy, so loans ending today
			// also match.
			Cursor cur = db.rawQuery("SELECT codPrestamo, codObjeto, codPersona, fechaPrestamo, fechaFinPrestamo, descripcion  FROM prestamos WHERE fechaFinPrestamo <= ?", args2);

			if (cur.moveToFirst()) {
				// Every matching row writes into the same views and rebinds the same button, so
				// with several rows the last row's name, photo and loan data are what stay on
				// screen.
				do {
					// SACAMOS NOMBRE
					String nombre = "";
					long id = 0;
					// Column 2, codPersona, is used as a contact lookup key.
					Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, cur.getString(2));
					// The Activity manages this cursor's lifecycle.
					Cursor c = managedQuery(lookupUri, null, null, null, null);
					// When no contact matches, nombre stays empty and id stays 0, and openPhoto is
					// still called with that 0.
					if (c.moveToFirst()) {
						nombre = c.getString(c
								.getColumnIndex(Phone.DISPLAY_NAME));
						id = c.getLong(c.getColumnIndex(Contacts._ID));
					}

					// NOMBRE
					final TextView tvNombreMorosoCaducados = (TextView) findViewById(R.id.tvNombreMorosoCaducados);
					tvNombreMorosoCaducados.setTypeface(custom_font);
					tvNombreMorosoCaducados.setText(nombre);

					// poner marco y foto
					final ImageView ivMarcoFotoCaducados = (ImageView) findViewById(R.id.ivMarcoFotoCaducados);
					final ImageView ivFotoMarcoCaducados = (ImageView) findViewById(R.id.ivFotoMarcoCaducados);

					// openPhoto returns null only when neither a display photo nor a thumbnail is
					// found; the default avatar is then shown instead.
					InputStream foto = openPhoto(id);
					if (foto == null) {
						ivMarcoFotoCaducados.setImageResource(R.drawable.avatar_default);
					} else {
						ivMarcoFotoCaducados.setImageResource(R.drawable.avatar_frame);
						ivFotoMarcoCaducados.setImageBitmap(BitmapFactory.decodeStream(foto));
						try { foto.close(); } catch (IOException e) { }
						ivFotoMarcoCaducados.setVisibility(View.VISIBLE);
					}
					
					// Poner el mensaje
					String mensaje = getResources().getString(R.string.esHora);
					// The "####" placeholder in the string resource is replaced by the contact
					// name.
					tvDialogAvisoCaducados.setText(mensaje.replace("####", nombre));
					
					// Variable para guardar los datos del prestamo
					final String datosPrestamo = cur.getInt(0) + "|" + cur.getString(1) + "|" + cur.getString(2) + "|" + cur.getString(3) + "|" + cur.getString(4) + "|" + cur.getString(5);
					
					final Button btAvisarAceptarCaducados = (Button) findViewById(R.id.btAvisarAceptarCaducados);
					btAvisarAceptarCaducados.setTypeface(custom_font);
					btAvisarAceptarCaducados.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(dialogAvisoCaducados.this, Nuevo.class);
							i.putExtra("datosPrestamo", datosPrestamo);
							startActivity(i);
							
							finish();
						}
					});

				} while (cur.moveToNext());
			}
			cur.close();
		}
		// SI SON VARIOS CADUCADOS
		else {
			setContentView(R.layout.dialogavisocaducadosmultiple);
			
			final TextView tvDialogAvisoCaducadosMultiple = (TextView) findViewById(R.id.tvDialogAvisoCaducadosMultiple);
			tvDialogAvisoCaducadosMultiple.setTypeface(custom_font);
			
			final Button btAvisarAceptarCaducadosMultiple = (Button) findViewById(R.id.btAvisarAceptarCaducadosMultiple);
			btAvisarAceptarCaducadosMultiple.setTypeface(custom_font);
			btAvisarAceptarCaducadosMultiple.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On the grouped path the button only closes the dialog.
					finish();
				}
			});

			// ENTRAMOS EN LA BBDD
			DBHelper dbHelper = new DBHelper(this, "BBDDThastsMine", null, 1);
			// CREAMOS DBLECTURA PARA QUE SEA SOLO DE LECTURA
			db = dbHelper.getReadableDatabase();
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			LinearLayout parent = (LinearLayout)findViewById(R.id.contPersonasAvisoCaducados);
			// child is the row being filled: one fotospersonas layout with slots numbered 1 to 3.
			View child = inflater.inflate(R.layout.fotospersonas, null);
			parent.removeAllViewsInLayout();
			
			// COGER LOS PRESTAMOS DE LA BBDD
			String[] args = new String[] { fechaHoy };
			// Returns one row per person, holding that person's number of overdue loans in column
			// 1.
			Cursor c = db.rawQuery("SELECT codPersona, count(codPersona) AS cantidad FROM prestamos WHERE fechaFinPrestamo <= ? group by codPersona", args);
			int columna = 1;
			if (c.moveToFirst()) {
				
				// Poner el mensaje
				if (c.getCount() > 1) {
					String mensaje = getResources().getString(R.string.sonHoras);
					tvDialogAvisoCaducadosMultiple.setText(mensaje.replace("####", c.getCount()+""));
				}
				
				do {
					// Views are found by name, built by adding columna to a prefix, so columna 2
					// resolves "contenedorFoto2". The row layout must define all five names for
					// slots 1 to 3.
					int contenedorID = getResources().getIdentifier("contenedorFoto"+columna, "id", this.getPackageName());
					int nombreMorosoID = getResources().getIdentifier("tvNombreMorosoPrestamo"+columna, "id", this.getPackageName());
					int marcoFotoID = getResources().getIdentifier("ivMarcoFotoPrincipal"+columna, "id", this.getPackageName());
					int fotoID = getResources().getIdentifier("ivFotoMarco"+columna, "id", this.getPackageName());
					int contadorID = getResources().getIdentifier("tvCountPersonas"+columna, "id", this.getPackageName());

					RelativeLayout contenedor = (RelativeLayout) child.findViewById(contenedorID);
					TextView tvnombre = (TextView) child.findViewById(nombreMorosoID);
					tvnombre.setTypeface(custom_font);
					Button ivmarco =  (Button)child.findViewById(marcoFotoID);
					ImageView ivfoto =  (ImageView)child.findViewById(fotoID);
					TextView tvcontador =  (TextView)child.findViewById(contadorID);
					tvcontador.setTypeface(custom_font);
					
					tvcontador.setText(""+c.getInt(1));
					
					String nombre = "";
					long id = 0;
					
					Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, c.getString(0));
					Cursor c2 = managedQuery(lookupUri, null, null, null, null);
					if (c2.moveToFirst()) {
						 
						nombre = c2.getString(  c2.getColumnIndex(Phone.DISPLAY_NAME));
						id = c2.getLong(c2.getColumnIndex(Contacts._ID));
					}					
					
					tvnombre.setText(nombre);
					if (c.getCount() == 1) {
						String mensaje = getResources().getString(R.string.esHora);
						tvDialogAvisoCaducadosMultiple.setText(mensaje.replace("####", nombre));
					}
					
					final ImageView ivMarcoFotoCaducadosMultiple = (ImageView) findViewById(R.id.ivMorosoPopUpPrestamo);
					
					InputStream foto = openPhoto(id);
					if (foto == null) {
						// The frame here is a Button, so the avatar is set as its background
						// rather than as an image.
						ivmarco.setBackgroundDrawable(getResources().getDrawable(R.drawable.avatar_default));
					}
					else {
						ivmarco.setBackgroundDrawable(getResources().getDrawable(R.drawable.avatar_frame));
						ivfoto.setImageBitmap(BitmapFactory.decodeStream(foto));
						try { foto.close(); } catch (IOException e) { }
						ivfoto.setVisibility(View.VISIBLE);
					}
					
					// Only filled slots are made visible; the slots left over in a partial row
					// keep the layout's own visibility.
					contenedor.setVisibility(View.VISIBLE);
					// With five people, slots 1 to 3 fill the first row, which is added when
					// columna reaches 4. People four and five then take slots 1 and 2 of a new
					// row, which is added after the loop.
					columna++;
					
					// SI LA FILA ESTA COMPLETA (3 COLUMNAS), CERRAMOS Y ABRIMOS UNA FILA NUEVA
					if (columna > 1 && columna == 4) {
						// PRIMERO VOLVER AL PRIMER ELEMENTO
						columna = 1;
						// Each full row is attached before a fresh layout is inflated, so the next
						// row never reuses views already in the parent.
						parent.addView(child);
						// crear view para posteriormente inflar dentro un nuevo elemento
						child = inflater.inflate(R.layout.fotospersonas, null);
					}
					
				} while (c.moveToNext());	
				
				// Adds the last, partly filled row; when the count fills rows exactly, columna is
				// 1 and that row is already added.
				if (columna > 1) {
					parent.addView(child);
				}
			}
			c.close();
		}
		
		// Runs on both paths, once each path has closed its cursor.
		db.close();
	}
	
	// Devuelve la foto grande o la pequenya
	public InputStream openPhoto(long contactId) {
		// The display photo is tried first because it is the larger image; the thumbnail is the
		// fallback.
		InputStream fotoGrande = openDisplayPhoto(contactId);
    	if (fotoGrande == null) {    		
    		fotoGrande = openThumbnailPhoto(contactId);
    	}
    	return fotoGrande;
    }

	// Foto a tamanyo completo del contacto
	public InputStream openDisplayPhoto(long contactId) {
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);
		FileInputStream foto = null;
		try {
			// If the contact has no display photo, this throws FileNotFoundException, a subclass
			// of IOException, and the catch returns null.
			AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
			foto = fd.createInputStream();
		} catch (IOException e) {
			return null;
		}
		return foto;
	}
	
	// Miniatura del contacto
	public InputStream openThumbnailPhoto(long contactId) {
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
		// Queries only the PHOTO blob column of the contact's photo directory.
		Cursor cursor = this.getContentResolver().query(photoUri,
		     new String[] {Contacts.Photo.PHOTO}, null, null, null);
		
		if (cursor == null) { 
			return null;
		}
		
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				// A contact row can exist with no photo blob, which gives null here.
				if (data != null) {
					return new ByteArrayInputStream(data);
				}
			}
		} finally {
			// The finally block closes the cursor even after the return. The ByteArrayInputStream
			// keeps its own reference to the byte array, so closing the cursor does not affect it.
			cursor.close();
		}
		return null;
	}

}
