/*
 * Creates the app's SQLite schema: a single prestamos table whose rows link a person code and an
 * object code with a description and start and end dates stored as text.
 */
package com.elmefen.thatsmine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	 	public DBHelper(Context contexto, String nombre, CursorFactory factory, int version){
 	        super(contexto, nombre, factory, version);
 	    }
	 	
 	    @Override
 	    public void onCreate(SQLiteDatabase db) {
 	    	db.execSQL("CREATE TABLE prestamos (codPrestamo INTEGER PRIMARY KEY AUTOINCREMENT,codPersona char(200) NOT NULL DEFAULT '',codObjeto char(50) NOT NULL DEFAULT '', descripcion char(100)  NOT NULL DEFAULT '',fechaPrestamo char(100)  NOT NULL DEFAULT '1900-01-01 00:00:00',fechaFinPrestamo char(100)  NOT NULL DEFAULT '1900-01-01 00:00:00')");
 	    }
 	 
 	    /**
 	     * Any version change leaves existing tables as they are.
 	     */
 	    @Override
 	    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
 	        
 	    }
	 
	
}
