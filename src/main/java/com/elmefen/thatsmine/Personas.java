/*
 * Builds a grid of the people who hold loans, three per row, each cell showing the contact's name,
 * photo and number of loans. onResume reads the prestamos table grouped by codPersona, resolves
 * each key through the contacts lookup URI, fills one cell of an inflated fotospersonas row, and
 * adds full rows to contenedorFilasFotosMorosos. openPhoto supplies the picture, trying the
 * display photo before the stored thumbnail. Tapping a person opens PersonasObjetos and closes
 * this screen, while the animar flag decides whether cells animate in one by one or appear at
 * once.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Personas extends Activity {

	/**
	 * Opened and closed within each onResume and not kept open between calls.
	 */
	private SQLiteDatabase db;
	Typeface custom_font;
	
	/**
	 * Starts true so the first build animates; onPause clears it before any later resume.
	 */
	boolean animar = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or the
		// window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.animation_activity_none,
				R.anim.animation_activity_none);
		// Pintar la barra de estado
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor exists only from API 21, hence the version check.
			Window window = this.getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xFF27262E);
		}

		// Cargar la fuente personalizada
		custom_font = Typeface.createFromAsset(getAssets(), "Hero.otf");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.personas);

		TextView tvTituloPersonas = (TextView) findViewById(R.id.tvTituloPersonas);
		tvTituloPersonas.setTypeface(custom_font);
		
		Button btAjustesPersonas = (Button) findViewById(R.id.btAjustesPersonas);
		btAjustesPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Personas.this, Ajustes.class);
				startActivity(intent);
			}
		});

		Button btAnyadirPersona = (Button) findViewById(R.id.btAnyadirPersona);
		btAnyadirPersona.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Personas.this, Nuevo.class);
				startActivity(intent);
			}
		});

		Button btPrincipalPersonas = (Button) findViewById(R.id.btPrincipalPersonas);
		btPrincipalPersonas.setTypeface(custom_font);
		btPrincipalPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Personas.this, Principal.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});

		Button btObjetosPersonas = (Button) findViewById(R.id.btObjetosPersonas);
		btObjetosPersonas.setTypeface(custom_font);
		btObjetosPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Personas.this, Objetos.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});

		Button btAcercaPersonas = (Button) findViewById(R.id.btAcercaPersonas);
		btAcercaPersonas.setTypeface(custom_font);
		btAcercaPersonas.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Personas.this, Acerca.class);
				// lanzar la nueva activity
				startActivity(i);
				// Cerrar la subactividad
				finish();
			}
		});

		// Gets only the font; it has no click listener and is the button that animacion animates.
		Button btPersonasPersonas = (Button) findViewById(R.id.btPersonasPersonas);
		btPersonasPersonas.setTypeface(custom_font);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Abrir la BBDD
		DBHelper dbhelper = new DBHelper(this, "BBDDThastsMine", null, 1);
		// Reopened on every resume so the grid matches the table each time the screen comes back.
		db = dbhelper.getReadableDatabase();

		// Obtener la LayoutInflater
		LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Obtener el Layout
		final LinearLayout parent = (LinearLayout) findViewById(R.id.contenedorFilasFotosMorosos);

		// Inflar su vista
		View child = linflater.inflate(R.layout.fotospersonas, null);

		// Borrar todo lo que hubiera en el contenedor de filas
		parent.removeAllViewsInLayout();

		// Realizar la consulta
		String[] args = new String[] { "¿?" };
		// Counts loans per person, skipping rows whose codPersona equals the literal in args;
		// column 0 is the contact lookup key and column 1 its loan count.
		Cursor c = db
				.rawQuery(
						"SELECT codPersona, count(codPersona) AS cantidad FROM prestamos WHERE codPersona <> ? group by codPersona",
						args);
		// Primera columna de cada fila
		final int columnas = 1;
		// Contador de columnas
		int contadorColumnas = columnas;
		// numero de linea que se esta tratando
		int numeroLinea = 0;

		if (c.moveToFirst()) {
			do {
				// Sacar las id desde el nombre de la fila
				int idcontenedor = getResources().getIdentifier(
						"contenedorFoto" + contadorColumnas, "id",
						getPackageName());
				// Ids are resolved by name, so fotospersonas must define each of these views with
				// suffixes 1 to 3; a missing one gives id 0, a null view and a crash when it is
				// used below.
				int idtvNombreMorosoPrestamo = getResources().getIdentifier(
						"tvNombreMorosoPrestamo" + contadorColumnas, "id",
						getPackageName());
				int idivMarcoFotoPrestamo = getResources().getIdentifier(
						"ivMarcoFotoPrincipal" + contadorColumnas, "id",
						getPackageName());
				int idivFotoMarco = getResources().getIdentifier(
						"ivFotoMarco" + contadorColumnas, "id",
						getPackageName());
				int idCantidad = getResources().getIdentifier(
						"tvCountPersonas" + contadorColumnas, "id",
						getPackageName());

				// Meter el contenido en cada uno
				final RelativeLayout contenedor = (RelativeLayout) child
						.findViewById(idcontenedor);

				TextView tvnombre = (TextView) child
						.findViewById(idtvNombreMorosoPrestamo);
				tvnombre.setTypeface(custom_font);

				// The frame is a Button so it carries both the avatar background and the tap
				// handler.
				Button ivmarco = (Button) child
						.findViewById(idivMarcoFotoPrestamo);
				ImageView ivfoto = (ImageView) child.findViewById(idivFotoMarco);

				TextView tvcontador = (TextView) child.findViewById(idCantidad);
				tvcontador.setTypeface(custom_font);
				tvcontador.setText("" + c.getInt(1));

				// Sacar el nombre de la persona
				// Build the contact lookup uri
				Uri lookupUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI,
						c.getString(0));

				String nombre = "";
				long id = 0;

				// managedQuery leaves the cursor to the activity, which is why it is not closed
				// here; with no matching contact the name stays empty and id stays 0.
				Cursor result = managedQuery(lookupUri, null, null, null, null);

				if (result.moveToFirst()) {
					// Recuperar los datos del contacto
					nombre = result.getString(result
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					id = result
							.getLong(result
									.getColumnIndex(ContactsContract.Contacts._ID));
				}

				tvnombre.setText(nombre);

				// Meter la foto en la imagen
				ImageView view = (ImageView) findViewById(R.id.ivMorosoPopUpPrestamo);
				// A null stream only swaps in the default avatar background and leaves ivfoto as
				// inflated; otherwise the frame background is used, the photo decoded and the
				// stream closed afterwards.
				InputStream foto = openPhoto(id);
				if (foto == null) {
					@SuppressWarnings("deprecation")
					Drawable avatar = getResources().getDrawable(
							R.drawable.btavatardefault);
					ivmarco.setBackgroundDrawable(avatar);
				} else {
					@SuppressWarnings("deprecation")
					Drawable avatar = getResources().getDrawable(
							R.drawable.btavatarframe);
					ivmarco.setBackgroundDrawable(avatar);
					ivfoto.setImageBitmap(BitmapFactory.decodeStream(foto));
					try { foto.close(); } catch (IOException e) { }
					ivfoto.setVisibility(View.VISIBLE);
				}

				// Cargar el onclick
				final String codPersona = c.getString(0) + "|" + c.getInt(1);
				// The extra is the lookup key, a '|' and the loan count, so a person with 2 loans
				// passes the key followed by "|2".
				ivmarco.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent i = new Intent(Personas.this, PersonasObjetos.class);
						// Pasarle el codPersona
						i.putExtra("codPersona", codPersona);
						// lanzar la nueva activity
						startActivity(i);
						// Cerrar la subactividad
						finish();
					}
				});

				// The reveal delay comes from the cursor position, so cells appear in query order.
				if (animar) {
					// Ocultar todas las filas
					// Animar
					animacion(contenedor, c.getPosition());
				}
				else {
					contenedor.setVisibility(View.VISIBLE);
				}

				// Poner las filas que toquen
				if (++contadorColumnas > 1) {
					// The counter runs 1 to 3 across a row and reaching 4 means the row is full.
					// With 5 people: after the third it hits 4, row one is added and it resets to
					// 1; the fourth and fifth leave it at 3 and that row is added after the loop.
					if (contadorColumnas == (columnas + 3)) {
						numeroLinea++;

						contadorColumnas = 1;

						parent.addView(child);
						child = linflater.inflate(R.layout.fotospersonas, null);
					}
				}

			} while (c.moveToNext());

			// Adds the trailing partly filled row. When the count is an exact multiple of 3, the
			// counter was reset to 1 and that row is already added.
			if (contadorColumnas > 1) {
				parent.addView(child);
			}
		}
		c.close();
		// Cerrar la BBDD
		db.close();
		
		// Sets animar again 50 ms after the build; onPause clears it before every later resume, so
		// only the first build after creation animates.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		animar = true;
            }
        }, 50);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		animar = false;
	}

	public InputStream openPhoto(long contactId) {
		// Falls back to the thumbnail blob when there is no display photo; null means neither
		// exists, and the caller closes any stream returned.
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
			// A contact without a display photo throws FileNotFoundException here and the method
			// returns null; a returned stream holds fd open until that stream is closed.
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
		// Reads the PHOTO blob from the contact's photo subdirectory; a null cursor, no row or a
		// null blob all give null.
		Cursor cursor = this.getContentResolver().query(photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					return new ByteArrayInputStream(data);
				}
			}
		} finally {
			// Runs even when returning from inside the try, so the cursor is closed on every path.
			cursor.close();
		}
		return null;
	}

	// Metodo para animar
	public void animacion(final RelativeLayout contenedorPersona, final int numRegistro) {
		// Animar el boton
		final Button btPersonasPersonas = (Button) findViewById(R.id.btPersonasPersonas);
		// Loaded once per call, that is once per cell, together with the restart of the menu
		// button animation.
		final Animation animamenu = AnimationUtils.loadAnimation(this,
				R.anim.botonmenu);
		// startAnimation runs on the UI thread, and each row calls this method again, so the menu
		// button restarts its animation once per person.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btPersonasPersonas.startAnimation(animamenu);
			}
		});
		
		
		// Ocultar todas las filas
		contenedorPersona.setVisibility(View.INVISIBLE);
		// Cells are hidden first and revealed numRegistro times 100 ms later, so the cell at
		// position 4 starts 400 ms after the build.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		// Animar cada fila de forma individual
        		final Animation animPersona = AnimationUtils.loadAnimation(Personas.this,
        				R.anim.personas);
        		contenedorPersona.setVisibility(View.VISIBLE);
        		contenedorPersona.startAnimation(animPersona);
            }
        }, (numRegistro*(100)));
	}
}
