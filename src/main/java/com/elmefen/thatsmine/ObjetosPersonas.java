package com.elmefen.thatsmine;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ObjetosPersonas extends ListActivity {

	private ArrayList<String> prestamos = null;
	private IconListViewAdapter m_adapter;
	private SQLiteDatabase db;
	ListView lvPersonas;
	Typeface custom_font;

	String objeto = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.animation_activity_none,
				R.anim.animation_activity_none);
		// Pintar la barra de estado
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xFF27262E);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.objetospersonas);

		// Cargar la fuente personalizada
		custom_font = Typeface.createFromAsset(getAssets(), "Hero.otf");

		lvPersonas = getListView();

		// Recuperar el parametro
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String o = bundle.getString("codObjeto");

		// Separar el codigo del nombre del objeto para poder realizar la
		// consulta despues
		objeto = o.substring(0, o.indexOf('|'));

		Button btAjustesObjetosPersonas = (Button) findViewById(R.id.btAjustesObjetosPersonas);
		btAjustesObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ObjetosPersonas.this,
						Ajustes.class);
				startActivity(intent);
			}
		});

		Button btAnyadirObjetosPersonas = (Button) findViewById(R.id.btAnyadirObjetosPersonas);
		btAnyadirObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ObjetosPersonas.this,
						Nuevo.class);
				// llamar a nuevo con el objeto preseleccionado
				intent.putExtra("objetoPreseleccionado", objeto);
				startActivity(intent);
			}
		});

		Button btObjetosObjetosPersonas = (Button) findViewById(R.id.btObjetosObjetosPersonas);
		btObjetosObjetosPersonas.setTypeface(custom_font);
		btObjetosObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ObjetosPersonas.this, Objetos.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});

		Button btPrincipalObjetosPersonas = (Button) findViewById(R.id.btPrincipalObjetosPersonas);
		btPrincipalObjetosPersonas.setTypeface(custom_font);
		btPrincipalObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ObjetosPersonas.this, Principal.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});

		Button btPersonasObjetosPersonas = (Button) findViewById(R.id.btPersonasObjetosPersonas);
		btPersonasObjetosPersonas.setTypeface(custom_font);
		btPersonasObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ObjetosPersonas.this, Personas.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});

		Button btAcercaObjetosPersonas = (Button) findViewById(R.id.btAcercaObjetosPersonas);
		btAcercaObjetosPersonas.setTypeface(custom_font);
		btAcercaObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ObjetosPersonas.this, Acerca.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Abrir la BBDD
		DBHelper dbhelper = new DBHelper(this, "BBDDThastsMine", null, 1);
		// Reopened on every resume and closed again below, so the list shows loans added in Nuevo
		// after returning here.
		db = dbhelper.getReadableDatabase();

		// Realizar la consulta
		String[] args = new String[] { objeto };
		Cursor c = db
				.rawQuery(
						"SELECT codPrestamo, codObjeto, codPersona, fechaPrestamo, fechaFinPrestamo, descripcion FROM prestamos WHERE codObjeto = ?",
						args);

		prestamos = new ArrayList<String>();

		if (c.moveToFirst()) {
			do {
				// Each row is flattened to
				// codPrestamo|codObjeto|codPersona|fechaPrestamo|fechaFinPrestamo|descripcion.
				// getView and Nuevo split on '|' in this order, so a '|' inside a field
				// shifts every later field.
				prestamos.add(c.getInt(0) + "|"
						+ c.getString(1) + "|" + c.getString(2) + "|"
						+ c.getString(3) + "|" + c.getString(4) + "|"
						+ c.getString(5));
			} while (c.moveToNext());
		}
		c.close();

		final TextView tvTituloObjetosPersonas = (TextView) findViewById(R.id.tvTituloObjetosPersonas);
		tvTituloObjetosPersonas.setTypeface(custom_font);

		// The title string is looked up by name: objeto "libro" needs a string resource
		// "libroPrestado". When none exists getIdentifier returns 0 and getString throws.
		String mensaje = getResources().getString(
				getResources().getIdentifier(objeto + "Prestado", "string",
						getPackageName()));

		tvTituloObjetosPersonas.setText(mensaje);

		// Cerrar la BBDD
		db.close();

		// The adapter is built after db.close() because prestamos already holds plain strings and
		// needs no open cursor.
		m_adapter = new IconListViewAdapter(this, R.layout.rowprincipal,
				prestamos);
		setListAdapter(m_adapter);
	}

	// Cuando seleccione un item se lanza la activity mas info prestamo
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Recuperar el registro en el que ha pulsado
		Object o = this.getListAdapter().getItem(position);
		// En cada objeto se ha guardado
		// codPrestamo|codObjeto|codPersona|fechaPrestamo|fechaFinPrestamo|descripcion

		String datosPrestamo = o.toString();

		Intent i = new Intent(ObjetosPersonas.this, Nuevo.class);
		// Pasarle los datos del prestamo
		i.putExtra("datosPrestamo", datosPrestamo);
		// lanzar la nueva activity
		startActivity(i);
	}

	@SuppressWarnings("deprecation")
	public class IconListViewAdapter extends ArrayAdapter<String> {
		ArrayList<String> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.rowobjetospersonas, null);
			}
			// Sacar los registros
			String o = getItem(position);

			if (o != null) {

				// Splits off one field per '|'. Five separators are required, and anything after
				// the fifth, including further '|', stays in descripcion.
				String codPrestamo = o.substring(0, o.indexOf('|'));
				o = o.substring(o.indexOf('|') + 1);

				String codObjeto = o.substring(0, o.indexOf('|'));
				o = o.substring(o.indexOf('|') + 1);

				String codPersona = o.substring(0, o.indexOf('|'));
				o = o.substring(o.indexOf('|') + 1);

				String fechaInicio = o.substring(0, o.indexOf('|'));
				o = o.substring(o.indexOf('|') + 1);

				String fechaFin = o.substring(0, o.indexOf('|'));
				o = o.substring(o.indexOf('|') + 1);

				String descripcion = o;

				// Formatear fecha
				// Recuperar el formato de las fechas
				String fechaInicioFormateada = getResources().getString(
						R.string.formatoFecha);
				// Poner el valor que toca
				fechaInicioFormateada = fechaInicioFormateada.replace(
						"dd",
						fechaInicio.substring(8, 10)).replace(
						"mm",
						fechaInicio.substring(5, 7)).replace("aaaa",
						fechaInicio.substring(0, 4));

				// Formatear fecha fin
				String anyoFin = fechaFin.substring(0, 4);
				String mesFin = fechaFin.substring(5, 7);
				String diaFin = fechaFin.substring(8, 10);

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date fechaFinDate = null;
				try {
					// The end date is rebuilt as dd/MM/yyyy only to get a Date for the overdue
					// colour below. A parse failure leaves fechaFinDate null.
					fechaFinDate = sdf.parse(diaFin + "/" + mesFin + "/" + anyoFin);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Recuperar el formato de las fechas
				String fechaFinFormateada = getResources().getString(
						R.string.formatoFecha);
				// Poner el valor que toca
				fechaFinFormateada = fechaFinFormateada.replace("dd", diaFin)
						.replace("mm", mesFin).replace("aaaa", anyoFin);

				String nombre = "";
				long id = 0;

				// Sacar el nombre de la persona
				// Build the contact lookup uri
				Uri lookupUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI,
						codPersona);

				// codPersona is a contact lookup key. When the contact no longer exists the name
				// stays empty and id stays 0.
				Cursor result = getContentResolver().query(lookupUri, null, null, null, null);

				if (result.moveToFirst()) {
					// Recuperar los datos del contacto
					nombre = result.getString(result
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					id = result
							.getLong(result
									.getColumnIndex(ContactsContract.Contacts._ID));
				}
				result.close();

				ImageView fotoObjetosPersonas = (ImageView) v
						.findViewById(R.id.fotoObjetosPersonas);
				ImageView ivMarcoFotoObjetosPersonas = (ImageView) v
						.findViewById(R.id.ivMarcoFotoObjetosPersonas);
				TextView nombreMorosoObjetosPersonas = (TextView) v
						.findViewById(R.id.nombreMorosoObjetosPersonas);
				nombreMorosoObjetosPersonas.setTypeface(custom_font);
				TextView tvFechaPrestamoObjetosPersonas = (TextView) v
						.findViewById(R.id.tvFechaPrestamoObjetosPersonas);
				tvFechaPrestamoObjetosPersonas.setTypeface(custom_font);
				TextView tvFechaFinPrestamoObjetosPersonas = (TextView) v
						.findViewById(R.id.tvFechaFinPrestamoObjetosPersonas);
				tvFechaFinPrestamoObjetosPersonas.setTypeface(custom_font);
				ImageView ivSinFinPrestamoObjetosPersonas = (ImageView) v
						.findViewById(R.id.ivSinFinPrestamoObjetosPersonas);
				TextView descPrestamoObjetosPersonas = (TextView) v
						.findViewById(R.id.descPrestamoObjetosPersonas);
				descPrestamoObjetosPersonas.setTypeface(custom_font);

				nombreMorosoObjetosPersonas.setText(nombre);
				tvFechaPrestamoObjetosPersonas.setText(fechaInicioFormateada);

				// A year of 2099 in the end date marks a loan with no end date. It shows the
				// no-end icon instead of a date.
				if (fechaFinFormateada.indexOf("2099") == -1) {
					tvFechaFinPrestamoObjetosPersonas
							.setText(fechaFinFormateada);
					ivSinFinPrestamoObjetosPersonas.setVisibility(View.GONE);
					tvFechaFinPrestamoObjetosPersonas.setVisibility(View.VISIBLE);
				}
				else {
					tvFechaFinPrestamoObjetosPersonas.setVisibility(View.GONE);
					ivSinFinPrestamoObjetosPersonas.setVisibility(View.VISIBLE);
				}

				descPrestamoObjetosPersonas.setText(descripcion);

				// Mirar si tiene foto y pintarla
				InputStream foto = openPhoto(id);
				// With no photo the default avatar frame is set and fotoObjetosPersonas is hidden,
				// so a recycled row does not keep the previous contact's picture.
				if (foto == null) {
					ivMarcoFotoObjetosPersonas
							.setImageResource(R.drawable.avatar_default);
					fotoObjetosPersonas.setVisibility(View.GONE);
				} else {
					ivMarcoFotoObjetosPersonas
							.setImageResource(R.drawable.avatar_frame);
					fotoObjetosPersonas.setImageBitmap(BitmapFactory
							.decodeStream(foto));
					try { foto.close(); } catch (IOException e) { }
					fotoObjetosPersonas.setVisibility(View.VISIBLE);
				}

				Date hoy = new Date();

				// Overdue loans get the reddish end-date colour. The comparison is against the
				// current time, so a loan ending today counts as overdue once midnight of that day
				// has passed.
				if (hoy.after(fechaFinDate)) {
					tvFechaFinPrestamoObjetosPersonas.setTextColor(0xFFCD6654);
				} else {
					tvFechaFinPrestamoObjetosPersonas.setTextColor(0xFFB8C1C1);
				}
			}
			return v;
		}

	}

	/**
	 * Tries the full-size display photo first and falls back to the thumbnail. Returns null when
	 * the contact has neither.
	 */
	public InputStream openPhoto(long contactId) {
		InputStream fotoGrande = openDisplayPhoto(contactId);
		if (fotoGrande == null) {
			fotoGrande = openThumbnailPhoto(contactId);
		}
		return fotoGrande;
	}

	@SuppressWarnings("resource")
	public InputStream openDisplayPhoto(long contactId) {
		Uri photoUri = Uri
				.withAppendedPath(
						ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								contactId), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
		AssetFileDescriptor fd = null;
		FileInputStream photoStream = null;
		try {
			// A missing display photo lands in the empty catches and yields null. The returned
			// stream keeps fd open until the caller closes it.
			fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
			photoStream = fd.createInputStream();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return photoStream;
	}

	public InputStream openThumbnailPhoto(long contactId) {

		Uri photoUri = Uri
				.withAppendedPath(
						ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								contactId),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = this.getContentResolver().query(photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				// The blob is copied into memory so the cursor can be closed in finally before the
				// stream is read.
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					return new ByteArrayInputStream(data);
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	// ////BOTON ATRAS////////
	public void onBackPressed() {
		Intent i = new Intent(this, Objetos.class);
		// lanzar la nueva activity
		startActivity(i);
		// Cerrar la subactividad
		finish();
		overridePendingTransition(R.anim.animation_activity_none,
				R.anim.animation_activity_none);
	}
	// ////FIN BOTON ATRAS////////
}
