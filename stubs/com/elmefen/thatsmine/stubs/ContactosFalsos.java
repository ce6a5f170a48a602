package com.elmefen.thatsmine.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It holds the contacts its caller adds and answers, from them, the queries the app
 * makes: a contact by lookup key or by id, its photo, and its phones and e-mails. It is no part of
 * the app.
 */
public class ContactosFalsos extends ContentProvider {

	/** One contact: its data rows are {data1, is_super_primary}. */
	public static class Contacto {
		final long id;
		final String nombre, clave;
		final byte[] foto;
		final List<Object[]> telefonos = new ArrayList<Object[]>();
		final List<Object[]> emails = new ArrayList<Object[]>();

		Contacto(long id, String nombre, String clave, byte[] foto) {
			this.id = id;
			this.nombre = nombre;
			this.clave = clave;
			this.foto = foto;
		}

		public Contacto telefono(String numero, boolean superPrimario) {
			telefonos.add(new Object[] { numero, superPrimario ? 1 : 0 });
			return this;
		}

		public Contacto email(String direccion, boolean superPrimario) {
			emails.add(new Object[] { direccion, superPrimario ? 1 : 0 });
			return this;
		}

		/** The URI the system contact picker hands back for this contact. */
		public Uri uri() {
			return Uri.withAppendedPath(Contacts.CONTENT_URI, "" + id);
		}
	}

	private final List<Contacto> contactos = new ArrayList<Contacto>();

	/** Registers a new, empty provider under com.android.contacts. */
	public static ContactosFalsos registrar() {
		return Robolectric.setupContentProvider(ContactosFalsos.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact; foto may be null. */
	public Contacto anyadir(String nombre, String clave, byte[] foto) {
		Contacto contacto = new Contacto(contactos.size() + 1, nombre, clave, foto);
		contactos.add(contacto);
		return contacto;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> partes = uri.getPathSegments();
		// data/phones and data/emails, with the selection "contact_id = <id>" that Nuevo builds.
		if (partes.get(0).equals("data")) {
			long id = Long.parseLong(selection.substring(selection.indexOf('=') + 1).trim());
			MatrixCursor datos = new MatrixCursor(new String[] { Phone.NUMBER, Phone.IS_SUPER_PRIMARY });
			for (Contacto contacto : contactos) {
				if (contacto.id == id) {
					for (Object[] fila : partes.get(1).equals("phones") ? contacto.telefonos : contacto.emails) {
						datos.addRow(fila);
					}
				}
			}
			return datos;
		}
		// contacts/lookup/<key> or contacts/<id>, optionally followed by /photo.
		Contacto encontrado = null;
		for (Contacto contacto : contactos) {
			if (partes.get(1).equals("lookup") ? contacto.clave.equals(partes.get(2)) : partes.get(1).equals("" + contacto.id)) {
				encontrado = contacto;
			}
		}
		if (partes.get(partes.size() - 1).equals(Contacts.Photo.CONTENT_DIRECTORY)) {
			MatrixCursor foto = new MatrixCursor(new String[] { Contacts.Photo.PHOTO });
			if (encontrado != null && encontrado.foto != null) {
				foto.addRow(new Object[] { encontrado.foto });
			}
			return foto;
		}
		MatrixCursor fila = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY });
		if (encontrado != null) {
			fila.addRow(new Object[] { encontrado.id, encontrado.nombre, encontrado.clave });
		}
		return fila;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
