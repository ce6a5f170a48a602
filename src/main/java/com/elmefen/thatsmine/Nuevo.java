/*
 * Creates or edits a single loan record. The user picks a contact as the borrower, one of eight
 * item categories, a description, a start date and an optional end date, and saving writes one row
 * to the prestamos table. onCreate wires every widget. When the launching intent carries a loan
 * key, onCreate also loads that row and fills the form. The fields objetoElegido, personaElegida,
 * fechaAux and fechaFinAux carry the choices between the toggle listeners, the contact picker
 * result, the date dialog and the save handler. Saving can also open the calendar app with a
 * reminder for the end date, and the delete button runs a cancellable one-second-per-step
 * countdown before removing the row.
 */
package com.elmefen.thatsmine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Nuevo extends Activity{
    /**
     * objetoElegido holds one of the eight category strings set by the toggle listeners and is
     * saved as codObjeto. personaElegida holds a contact lookup key and is saved as codPersona.
     * While either is null the save button refuses to write and shows a toast instead.
     */
    String objetoElegido = null, personaElegida = null;
    private SQLiteDatabase db;
    ToggleButton btApuntes, btLibros, btRopa, btMusica, btPeliculas, btDinero, btJuegos, btOtros;
    /**
     * ivMarcoFotoPrincipalNuevo is the tap target that opens the contact picker and shows either
     * the default avatar or a frame. ivSiluetaNuevo carries the contact photo inside that frame
     * and is hidden when the contact has no photo.
     */
    ImageView ivMarcoFotoPrincipalNuevo, ivSiluetaNuevo;
    /**
     * Request code for the contact picker; onActivityResult handles only this code and ignores any
     * other.
     */
    static final int PICK_CONTACT=1;
    Typeface custom_font;
    TextView tvNombreNuevo, tvAvisoBorrar;
    Button btFechaPrestamo, btFechaFinPrestamo;
    private Calendar cal;
    private int day, month, year;
    /**
     * 1 means the start-date button opened the date dialog and 2 means the end-date button did. It
     * is set just before showDatePicker, which uses it to choose the dialog title and which field
     * the picked date goes into.
     */
    int botonFecha=0;
    /**
     * Both dates use yyyy-MM-dd, and an empty string means not set yet. "2099-12-31" in
     * fechaFinAux marks a loan with no end date. modoEdicion is the codPrestamo being edited, or
     * "" when creating a new loan, and every later branch between insert and edit tests it against
     * "".
     */
    String fechaAux="", fechaFinAux="", modoEdicion="";
    /**
     * True only while a delete countdown is running. Each countdown step checks it, so clearing it
     * stops the deletion at the next step.
     */
    boolean confirmacionBorrar=false;
    /**
     * One shared handler for the delete countdown, so the cancel branch can remove whichever step
     * is pending.
     */
    final Handler handlerCuenta = new Handler();
    /**
     * Request code for the READ_CONTACTS permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window;
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff27262e);
        }

        // Plays the slide-in animation for this screen; every exit path here that animates uses
        // animation_leave_return_top to match it.
        this.overridePendingTransition(R.anim.animation_enter_top,R.anim.animation_quieto);


        // The font is loaded once and reused by the form widgets, the custom toasts and the date
        // dialog's button.
        custom_font = Typeface.createFromAsset(getAssets(),  "Hero.otf");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo);

        Intent intent = getIntent();

        if (intent.getExtras()!=null) {
            // Missing extras become "" for modoEdicion and null for the other two, which is how
            // the rest of the class detects "not given". datosPrestamo is the whole loan row;
            // its codPrestamo, before the first '|', is the key.
            modoEdicion = intent.getExtras().getString("datosPrestamo")!=null?intent.getExtras().getString("datosPrestamo").split("\\|")[0]:"";
            objetoElegido = intent.getExtras().getString("objetoPreseleccionado")!=null?intent.getExtras().getString("objetoPreseleccionado"):null;
            personaElegida = intent.getExtras().getString("personaPreseleccionadaID")!=null?intent.getExtras().getString("personaPreseleccionadaID"):null;
        }


        btApuntes = (ToggleButton)findViewById(R.id.btApuntes);
        btLibros = (ToggleButton)findViewById(R.id.btLibros);
        btRopa = (ToggleButton)findViewById(R.id.btRopa);
        btMusica = (ToggleButton)findViewById(R.id.btMusica);
        btPeliculas = (ToggleButton)findViewById(R.id.btPeliculas);
        btDinero = (ToggleButton)findViewById(R.id.btDinero);
        btJuegos = (ToggleButton)findViewById(R.id.btJuegos);
        btOtros = (ToggleButton)findViewById(R.id.btOtros);

        // Each of the eight toggles follows the same single-choice pattern. A tap checks the
        // tapped button, unchecks the other seven and stores that category's string. Forcing
        // setChecked(true) keeps the chosen button on even when it is tapped a second time. The
        // strings stored here must match the ones compared when the form is restored further down
        // in onCreate.
        btApuntes .setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(true);
                btLibros.setChecked(false);
                btRopa.setChecked(false);
                btMusica.setChecked(false);
                btPeliculas.setChecked(false);
                btDinero.setChecked(false);
                btJuegos.setChecked(false);
                btOtros.setChecked(false);
                objetoElegido = "apuntes";
            }
        });

        btLibros.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(true);
                btRopa.setChecked(false);
                btMusica.setChecked(false);
                btPeliculas.setChecked(false);
                btDinero.setChecked(false);
                btJuegos.setChecked(false);
                btOtros.setChecked(false);
                objetoElegido = "libros";
            }
        });

        btRopa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(false);
                btRopa.setChecked(true);
                btMusica.setChecked(false);
                btPeliculas.setChecked(false);
                btDinero.setChecked(false);
                btJuegos.setChecked(false);
                btOtros.setChecked(false);
                objetoElegido = "ropa";
            }
        });

        btMusica.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(false);
                btRopa.setChecked(false);
                btMusica.setChecked(true);
                btPeliculas.setChecked(false);
                btDinero.setChecked(false);
                btJuegos.setChecked(false);
                btOtros.setChecked(false);
                objetoElegido = "musica";
            }
        });

        btPeliculas.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(false);
                btRopa.setChecked(false);
                btMusica.setChecked(false);
                btPeliculas.setChecked(true);
                btDinero.setChecked(false);
                btJuegos.setChecked(false);
                btOtros.setChecked(false);
                objetoElegido = "peliculas";
            }
        });

        btDinero.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(false);
                btRopa.setChecked(false);
                btMusica.setChecked(false);
                btPeliculas.setChecked(false);
                btDinero.setChecked(true);
                btJuegos.setChecked(false);
                btOtros.setChecked(false);
                objetoElegido = "dinero";
            }
        });

        btJuegos.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(false);
                btRopa.setChecked(false);
                btMusica.setChecked(false);
                btPeliculas.setChecked(false);
                btDinero.setChecked(false);
                btJuegos.setChecked(true);
                btOtros.setChecked(false);
                objetoElegido = "juegos";
            }
        });

        btOtros.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btApuntes.setChecked(false);
                btLibros.setChecked(false);
                btRopa.setChecked(false);
                btMusica.setChecked(false);
                btPeliculas.setChecked(false);
                btDinero.setChecked(false);
                btJuegos.setChecked(false);
                btOtros.setChecked(true);
                objetoElegido = "otros";
            }
        });



        ivMarcoFotoPrincipalNuevo = (ImageView)findViewById(R.id.ivMarcoFotoPrincipalNuevo);
        ivSiluetaNuevo = (ImageView)findViewById(R.id.ivSiluetaNuevo);
        tvNombreNuevo = (TextView) findViewById(R.id.tvNombreNuevo);
        tvNombreNuevo.setTypeface(custom_font);

        // Picking a contact needs READ_CONTACTS. From Marshmallow on it is a runtime permission
        // and may have to be asked for first, in which case onRequestPermissionsResult opens the
        // picker once it is granted. Older versions open the picker directly.
        ivMarcoFotoPrincipalNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        // No tenemos permiso, lo pedimos
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
                    } else {
                        //Tenemos permiso, adelante
                        seleccionarContacto();
                    }
                } else {
                    seleccionarContacto();
                }

            }
        });



        // Final because the save listener reads the description text when it runs.
        final EditText etDescripcionPrestamo = (EditText) findViewById(R.id.etDescripcionPrestamo);
        etDescripcionPrestamo.setTypeface(custom_font);

        btFechaPrestamo = (Button) findViewById(R.id.btFechaPrestamo);
        btFechaPrestamo.setTypeface(custom_font);

        btFechaFinPrestamo = (Button) findViewById(R.id.btFechaFinPrestamo);
        btFechaFinPrestamo.setTypeface(custom_font);


        Button btOkNuevo = (Button) findViewById(R.id.btOkNuevo);
        btOkNuevo.setTypeface(custom_font);
        btOkNuevo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String textoMensaje="";

                // The form is valid only when a contact and a category are chosen, the description
                // is non-empty, and the start button no longer shows its placeholder label. Any
                // failure falls through to the toast branch.
                if (personaElegida !=null && objetoElegido!=null && !etDescripcionPrestamo.getText().toString().equals("") && !btFechaPrestamo.getText().equals(getResources().getString(R.string.fechaPrestamo))){

                    // If the end button still shows its placeholder, or the loaded end date is
                    // already the sentinel, the sentinel is saved. Otherwise the date picked in
                    // the dialog is saved. For example, a new loan with no end date chosen is
                    // stored with "2099-12-31".
                    fechaFinAux = btFechaFinPrestamo.getText().equals(getResources().getString(R.string.finPrestamo)) || fechaFinAux.equals("2099-12-31")?"2099-12-31":fechaFinAux;

                    DBHelper dbhelper = new DBHelper(Nuevo.this, "BBDDThastsMine", null, 1);
                    db = dbhelper.getWritableDatabase();
                    // The values array must line up with the placeholders built next. Edit mode
                    // has six values, starting with the loan key. New mode has five, with no
                    // codPrestamo, so the database fills that column.
                    Object[] valores = !modoEdicion.equals("")
                            ? new Object[]{modoEdicion, personaElegida, objetoElegido, etDescripcionPrestamo.getText().toString(), fechaAux, fechaFinAux}
                            : new Object[]{personaElegida, objetoElegido, etDescripcionPrestamo.getText().toString(), fechaAux, fechaFinAux};
                    // With codPrestamo supplied, INSERT OR REPLACE overwrites the existing row
                    // that has that key instead of adding a second row. Without it, a new row is
                    // always inserted.
                    db.execSQL("INSERT OR REPLACE INTO prestamos (" + (!modoEdicion.equals("")?"codPrestamo,":"") +"codPersona,codObjeto,descripcion,fechaPrestamo,fechaFinPrestamo)VALUES ("+(!modoEdicion.equals("")?"?,":"")+"?,?,?,?,?);",
                            valores);
                    db.close();

                    SharedPreferences prefs = getSharedPreferences("datosMine",Context.MODE_PRIVATE);

                    // A reminder is offered only when the calendar setting stored in the datosMine
                    // preferences is on and a real end date exists. The description is passed as
                    // the item text shown in the reminder.
                    if (prefs.getBoolean("activarCalendario",false) && !fechaFinAux.equals("2099-12-31"))
                        addToCalendar(personaElegida,etDescripcionPrestamo.getText().toString(),fechaFinAux);

                    // The exit animation must be set right after finish so it replaces the default
                    // transition.
                    finish();
                    overridePendingTransition(R.anim.animation_quieto,R.anim.animation_leave_return_top);
                } else { //Si no hemos puesto todos los campos, mostramos toast.
                    // Only the first missing field is reported, checked in the same order as the
                    // validity test above. If none of these checks matches, the toast shows an
                    // empty message.
                    if (personaElegida==null)
                        textoMensaje = getResources().getString(R.string.debesPonerColega);
                    else if (objetoElegido==null)
                        textoMensaje = getResources().getString(R.string.debesPonerObjeto);
                    else if (etDescripcionPrestamo.getText().toString().equals(""))
                        textoMensaje = getResources().getString(R.string.debesPonerDescripcion);
                    else if (btFechaPrestamo.getText().equals(getResources().getString(R.string.fechaPrestamo)))
                        textoMensaje = getResources().getString(R.string.debesPonerFechaInicio);

                    // The toast is built from the custom toast_layout so it uses the app font. The
                    // same construction appears in onRequestPermissionsResult.
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
                    TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
                    txtMsg.setTypeface(custom_font);
                    txtMsg.setText(textoMensaje);

                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            }
        });

        tvAvisoBorrar = (TextView) findViewById(R.id.tvAvisoBorrar);

        final Button btDetalleBorrar = (Button) findViewById(R.id.btDetalleBorrar);
        btDetalleBorrar.setTypeface(custom_font);
        btDetalleBorrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The button's own label holds the delete state. Showing "borrar" means idle, so a
                // press starts the countdown and relabels the button to cancel. Any other label
                // means a countdown is running, so a press cancels it.
                if (btDetalleBorrar.getText().equals(getResources().getString(R.string.borrar))){
                    confirmacionBorrar=true;
                    btDetalleBorrar.setText(getResources().getString(R.string.cancelar));
                    // Starts the countdown at 3. Each step takes one second, so the row is deleted
                    // about three seconds after the press unless it is cancelled.
                    eliminarPrestamo(3);
                } else {
                    confirmacionBorrar=false;
                    // The step already queued goes too, so a new press starts a countdown alone.
                    handlerCuenta.removeCallbacksAndMessages(null);
                    tvAvisoBorrar.setText("");
                    btDetalleBorrar.setText(getResources().getString(R.string.borrar));
                }
            }
        });


        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        // botonFecha must be set before the dialog opens because the dialog's accept handler reads
        // it to decide which date to change.
        btFechaPrestamo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                botonFecha=1;
                showDatePicker();
            }
        });

        btFechaFinPrestamo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                botonFecha=2;
                showDatePicker();
            }
        });

        // Edit mode only: the delete panel is made visible and the stored row is loaded. This runs
        // after all listeners are wired and before the display code below, so the loaded values
        // are what the date buttons and toggles show.
        if (!modoEdicion.equals("")) {
            LinearLayout panelEliminarPrestamo = (LinearLayout)findViewById(R.id.panelEliminarPrestamo);
            panelEliminarPrestamo.setVisibility(View.VISIBLE);


            DBHelper dbhelper = new DBHelper(Nuevo.this, "BBDDThastsMine", null, 1);
            db = dbhelper.getReadableDatabase();
            String[] args = new String[]{modoEdicion};



            // The loan key is bound as an argument, not joined into the SQL text.
            Cursor cu = db.rawQuery("SELECT codPrestamo, codObjeto, codPersona, fechaPrestamo, fechaFinPrestamo, descripcion FROM prestamos WHERE codPrestamo = ?", args);

            // The loop copies every matching row into the fields, so if more than one row matched,
            // the last one would win. The dates go into fechaAux and fechaFinAux to be formatted
            // below.
            if (cu.moveToFirst()) {
                do {
                    personaElegida = cu.getString(2);
                    objetoElegido = cu.getString(1);
                    fechaAux = cu.getString(3);
                    fechaFinAux = cu.getString(4);
                    etDescripcionPrestamo.setText(cu.getString(5));

                } while (cu.moveToNext());
            }
            cu.close();



            db.close();

        }

        // A new loan, or a stored row without a start date, defaults to today in the same
        // yyyy-MM-dd form the database uses. After this, fechaAux is never empty.
        if (fechaAux.equals("")){
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            fechaAux = dateFormat.format(date);
        }

        if (!fechaAux.equals("")) { //Rellenamos el campo de fecha de inicio
            // formatoFecha is a template holding the tokens dd, mm and aaaa. Splitting yyyy-MM-dd
            // on '-' gives year, month and day at indexes 0, 1 and 2, and each replaces its token.
            btFechaPrestamo.setText((getResources().getString(R.string.formatoFecha).replace("dd", fechaAux.split("-")[2]).replace("mm", fechaAux.split("-")[1]).replace("aaaa", fechaAux.split("-")[0])));
        }
        if (!fechaFinAux.equals("")) { //Rellenamos el campo de fecha de fin
            // Any end date containing "2099" is shown as the no-end-date label instead of a date,
            // which is what lets the save handler recognise it as the sentinel again.
            String mostrarFechaFin = fechaFinAux.indexOf("2099")!=-1?getResources().getString(R.string.finPrestamo):getResources().getString(R.string.formatoFecha).replace("dd", fechaFinAux.split("-")[2]).replace("mm", fechaFinAux.split("-")[1]).replace("aaaa", fechaFinAux.split("-")[0]);
            btFechaFinPrestamo.setText(mostrarFechaFin);
        }


        // Restores the single-choice toggles from a preselected or loaded category. A value that
        // matches none of the eight strings leaves every toggle off while objetoElegido stays
        // non-null.
        if (objetoElegido != null) {
            btApuntes.setChecked(objetoElegido.equals("apuntes"));
            btLibros.setChecked(objetoElegido.equals("libros"));
            btRopa.setChecked(objetoElegido.equals("ropa"));
            btMusica.setChecked(objetoElegido.equals("musica"));
            btPeliculas.setChecked(objetoElegido.equals("peliculas"));
            btDinero.setChecked(objetoElegido.equals("dinero"));
            btJuegos.setChecked(objetoElegido.equals("juegos"));
            btOtros.setChecked(objetoElegido.equals("otros"));
        }

        //Rellenar datos si biene persona preseleccionada
        if (personaElegida!=null){
            // personaElegida is a lookup key, so it is resolved through CONTENT_LOOKUP_URI rather
            // than by numeric id. The resolved row gives the current name and _ID.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, personaElegida);
            Cursor c = managedQuery(lookupUri,null,null,null,null);

            if (c.moveToFirst()) {
                //Obtenemos el nombre y el idcontact
                tvNombreNuevo.setText(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                // The numeric _ID is needed only to open the photo, because the photo URIs are
                // built from it.
                long idcontact = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));

                //Obtenemos el bitmap
                InputStream input = openPhoto(idcontact);

                // With no photo, the frame view shows the default avatar and the photo view is
                // hidden. With a photo, the frame drawable goes on the outer view and the decoded
                // bitmap on the inner one. The same logic runs after the contact picker returns.
                if (input == null) {
                    ivMarcoFotoPrincipalNuevo.setImageResource(R.drawable.avatar_default);
                    ivSiluetaNuevo.setVisibility(View.GONE);
                } else {
                    ivMarcoFotoPrincipalNuevo.setImageResource(R.drawable.avatar_frame);
                    Bitmap photo = BitmapFactory.decodeStream(input);
                    try { input.close(); } catch (IOException e) { }
                    ivSiluetaNuevo.setImageBitmap(photo);
                    ivSiluetaNuevo.setVisibility(View.VISIBLE);
                }
            }
        }


        //Se lanza la animación:


        final Handler handler4 = new Handler();
        // The category icons are revealed 350 ms after onCreate so the entry transition can play
        // first.
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                animacion();
            }
        }, 350);

    }

    /**
     * Only one permission is requested with this code, so grantResults[0] is the contacts
     * permission. A grant goes straight on to the picker, and a denial, or an interrupted request
     * with no result, shows the styled warning toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the contacts request code is handled; results for any other code are ignored.
        if (requestCode == ASK_MULTIPLE_PERMISSION_REQUEST_CODE) {
            // Comprobamos si el permiso ha sido aceptado o denegado, y así se nos muestra un mensaje u otro.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Al haber aceptado el permiso, ya tenemos acceso a los contactos.
                seleccionarContacto();
            } else {
                // Permiso denegado, mostramos aviso
                Toast toast = new Toast(getApplicationContext());
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.lytLayout));
                TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
                txtMsg.setTypeface(custom_font);
                txtMsg.setText(getResources().getString(R.string.debesAceptarPermisos));
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }
    }
    /**
     * Opens the system contact picker; the chosen contact comes back through onActivityResult
     * under PICK_CONTACT.
     */
    private void seleccionarContacto() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a successful pick is used. A cancelled pick leaves the previous contact and picture
        // unchanged.
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // The returned URI points at one contact row, so moveToFirst reads that
                    // contact's name, lookup key and id.
                    Uri contactData = data.getData();
                    Cursor c =  managedQuery(contactData, null, null, null, null);

                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        String identificadoSeguro = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                        long idcontact = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));

                        // The lookup key, not the numeric _ID, is what gets saved as codPersona
                        // and later resolved again in onCreate.
                        personaElegida = identificadoSeguro;

                        tvNombreNuevo.setText(name);

                        // Same photo handling as when a preselected contact is loaded in onCreate:
                        // default avatar and hidden photo view when no stream is found, frame plus
                        // decoded bitmap otherwise.
                        InputStream input = openPhoto(idcontact);
                        if (input == null) {
                            ivMarcoFotoPrincipalNuevo.setImageResource(R.drawable.avatar_default);
                            ivSiluetaNuevo.setVisibility(View.GONE);
                        } else {
                            ivMarcoFotoPrincipalNuevo.setImageResource(R.drawable.avatar_frame);
                            Bitmap photo = BitmapFactory.decodeStream(input);
                            try { input.close(); } catch (IOException e) { }
                            ivSiluetaNuevo.setImageBitmap(photo);
                            ivSiluetaNuevo.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Tries the full-size display photo first and falls back to the thumbnail. It returns null
     * only when neither exists, which callers treat as having no picture.
     */
    public InputStream openPhoto(long contactId) {
        InputStream input = openDisplayPhoto(contactId);
        if (input == null) {
            input = openThumbnailPhoto(contactId);
        }

        return input;
    }

    /**
     * Builds the contact URI from the numeric id and appends the display-photo path.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        try {
            // When the contact has no display photo, openAssetFileDescriptor throws
            // FileNotFoundException, an IOException, so this method returns null and openPhoto
            // moves on to the thumbnail.
            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
            return fd.createInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the thumbnail stored as a blob in the contact's photo directory and wraps the bytes in
     * an in-memory stream.
     */
    public InputStream openThumbnailPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        // A null cursor, an empty result or a null blob each lead to a null return.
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
            // The cursor is closed in finally, so it is closed even when the stream is returned
            // from inside the try.
            cursor.close();
        }
        return null;
    }

    /**
     * Returns a three-element array of display name, preferred phone and preferred email for a
     * lookup key. Any value not found becomes "", so callers can use the entries without null
     * checks.
     */
    public String[] obtenerDatosPersona(String persona) {
        // If the lookup key resolves to nothing, contactId stays 0 and the name stays null. Both
        // queries below then run with a contact id of 0.
        long contactId = 0L;
        String nombreCompleto = null;
        String telPrimario = null;
        String mailPrimario = null;
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, persona);
        Cursor c = managedQuery(lookupUri,null,null,null,null);

        if (c.moveToFirst()) {
            //Obtenemos el nombre y el id del contacto
            nombreCompleto = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contactId = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
        }

        ContentResolver cr = getContentResolver();


        // Buscamos todos los teléfonos con el cursor phones
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null,
                null);

        // Recorremos los telefonos
        boolean continuarBucle = true;
        // The first number seen is kept as a fallback. A number marked IS_SUPER_PRIMARY replaces
        // it and ends the loop. For example, with numbers A, then B marked primary, then C, the
        // result is B and C is never read.
        while (phones.moveToNext()&&continuarBucle)
        {
            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Comprobar si el teléfono es el preferido o el principal
            int isSuperPrimary = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY);
            if(phones.getInt(isSuperPrimary) == 1)
            {
                telPrimario=number;
                continuarBucle=false;
            } else if (telPrimario==null) //Si no hay ninguna preferencia, nos valdrá este teléfono.
                telPrimario=number;
        }
        phones.close();

        //Ahora los mails
        // Buscamos todos los mails con el cursor emails

        boolean continuarBucle2 = true;
        // Emails use the same rule as phones: the first one seen is kept unless a super-primary
        // one turns up, which wins and stops the loop.
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                null,
                null);

        // Recorremos los mails:

        while (emails.moveToNext()&&continuarBucle2)
        {
            String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

            // Comprobar si el mail es el preferido o el principal
            int isSuperPrimary = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY);
            if(emails.getInt(isSuperPrimary) == 1)
            {
                mailPrimario=email;
                continuarBucle2=false;
            } else if (mailPrimario==null) //Si no hay ninguna preferencia, nos valdrá este mail.
                mailPrimario=email;
        }
        emails.close();


        // The order name, phone, email is what addToCalendar reads as indexes 0, 1 and 2.
        String[] datos = {nombreCompleto!=null?nombreCompleto:"",
                telPrimario!=null?telPrimario:"",
                mailPrimario!=null?mailPrimario:""
        };

        return datos;
    }
    @Override
    public void onBackPressed() {
        // Clearing the flag makes any pending countdown step do nothing when it runs, so leaving
        // the screen never completes a delete. super is not called; finish closes the screen with
        // the same exit animation as saving.
        confirmacionBorrar=false;
        finish();
        overridePendingTransition(R.anim.animation_quieto,R.anim.animation_leave_return_top);
    }

    /**
     * Shows a custom date dialog. Only its accept button writes a date, so closing the dialog any
     * other way leaves both dates unchanged.
     */
    public void showDatePicker() {
        final Dialog dialog = new Dialog(Nuevo.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.customdatepicker);

        // A transparent window background lets the customdatepicker layout supply its own visible
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView tvDatepicker = (TextView) dialog.findViewById(R.id.tvDatepicker);
        // The dialog title tells the user which date is being picked, chosen from botonFecha.
        tvDatepicker.setText(botonFecha==1?getResources().getString(R.string.fechaPrestamo):getResources().getString(R.string.finPrestamo2));

        final Button btAceptarPicker = (Button) dialog.findViewById(R.id.btAceptarPicker);
        btAceptarPicker.setTypeface(custom_font);
        btAceptarPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DatePicker months are 0-based while days are 1-based, so only the month gets 1
                // added below.
                DatePicker dpStartDate = (DatePicker) dialog.findViewById(R.id.dpStartDate);
                String anyo = "" + dpStartDate.getYear();
                int selectedMonth = dpStartDate.getMonth();
                int selectedDay = dpStartDate.getDayOfMonth();
                String dia, mes;

                // Day and month are padded to two digits to keep the yyyy-MM-dd form that the save
                // handler, the display code and addToCalendar split on '-'. For example, month
                // index 2 becomes "03" and day 7 becomes "07".
                if (("" + selectedDay).length()==1)
                    dia = "0" + selectedDay;
                else
                    dia = selectedDay + "";

                if (("" + (selectedMonth + 1)).length()==1)
                    mes = "0" + (selectedMonth + 1);
                else
                    mes = (selectedMonth + 1)+"";

                // botonFecha picks the field. 1 updates the start date and its button. 2 updates
                // the end date and its button, replacing the no-end-date label, so saving no
                // longer stores the sentinel.
                if (botonFecha==1) { //Es el botón de fecha de Inicio.
                    fechaAux = anyo + "-" + mes + "-" + dia;
                    btFechaPrestamo.setText((getResources().getString(R.string.formatoFecha).replace("dd", dia).replace("mm", mes).replace("aaaa", anyo)));

                } else if (botonFecha==2){ //Es el botón de fecha de Fin.
                    fechaFinAux = anyo + "-" + mes + "-" + dia;
                    btFechaFinPrestamo.setText((getResources().getString(R.string.formatoFecha).replace("dd", dia).replace("mm", mes).replace("aaaa", anyo)));
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Opens the calendar app's new-event screen prefilled as an all-day reminder for the loan's
     * end date. The event is created there by the user, not written by this method.
     */
    public void addToCalendar(String persona, String objeto, String fecha){
        String[] datosPersona;
        Calendar beginTime = Calendar.getInstance();
        // fecha must be yyyy-MM-dd. Calendar months are 0-based, so "03" is parsed to 3 and passed
        // as 2. Only the date fields are set, and the time of day from getInstance is kept.
        beginTime.set(Integer.parseInt(fecha.split("-")[0]), Integer.parseInt(fecha.split("-")[1])-1, Integer.parseInt(fecha.split("-")[2]));
        long startMillis = beginTime.getTimeInMillis();
        // Fetches name, phone and email so the reminder can name the borrower and list how to
        // reach them.
        datosPersona = obtenerDatosPersona(persona);
        // The title replaces "@" in the recordatorioCalendario template with the contact name and
        // "$" with the item text. The description repeats the title and adds the phone and the
        // email on separate lines.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                .putExtra(CalendarContract.Events.ALL_DAY, true)
                .putExtra(CalendarContract.Events.TITLE, getResources().getString(R.string.recordatorioCalendario).replace("@",datosPersona[0]).replace("$",objeto))
                .putExtra(CalendarContract.Events.DESCRIPTION, getResources().getString(R.string.recordatorioCalendario).replace("@",datosPersona[0]).replace("$",objeto) + "\n"+datosPersona[1]+"\n"+datosPersona[2])
                .putExtra(CalendarContract.Events.EVENT_LOCATION, "Earth")
                .putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, datosPersona[1])
                .putExtra(Intent.EXTRA_EMAIL, datosPersona[2]);

        // Hands the prefilled event to whichever calendar app handles ACTION_INSERT.
        startActivity(intent);
    }

    /**
     * Each call shows the remaining count and schedules one step a second later on handlerCuenta.
     * That step either calls this method again with one less or, at 1, deletes the row. For
     * example, 3 shows 3, then 2, then 1, and the delete happens about three seconds after the
     * first call.
     */
    public void eliminarPrestamo(final int contador) {

        //Borrado con autodestrucción:
        tvAvisoBorrar.setText(getResources().getString(R.string.autodestruccionEn).replace("#",contador+""));

        //Cuenta atrás de un segundo por paso
        handlerCuenta.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The flag is checked when the step runs, not when it is scheduled, so a cancel or
                // a back press in between stops the deletion.
                if (confirmacionBorrar) {
                    if (contador > 1) {
                        eliminarPrestamo(contador - 1);
                    } else {
                        DBHelper dbhelper = new DBHelper(Nuevo.this, "BBDDThastsMine", null, 1);
                        db = dbhelper.getWritableDatabase();


                        // Deletes by the loan key held in modoEdicion, then closes the screen.
                        db.execSQL("DELETE FROM prestamos WHERE codPrestamo = ?;", new Object[]{modoEdicion});
                        db.close();
                        finish();
                    }
                }

            }
        }, 1000);
        //Fin del borrado.

    }

    /**
     * Reveals the eight category icons one after another, each with its label following it. Every
     * step is scheduled from inside the previous one, so the 70 ms delays add up. The icons appear
     * in the order apuntes, musica, dinero, peliculas, juegos, ropa, libros, otros, at 0, 70, 140,
     * 210, 280, 350, 420 and 490 ms, and each label appears 70 ms after its icon.
     */
    public void animacion(){

        final TextView tvApuntesNuevo = (TextView)findViewById(R.id.tvApuntesNuevo);
        final TextView tvDineroNuevo = (TextView)findViewById(R.id.tvDineroNuevo);
        final TextView tvJuegosNuevo = (TextView)findViewById(R.id.tvJuegosNuevo);
        final TextView tvLibrosNuevo = (TextView)findViewById(R.id.tvLibrosNuevo);
        final TextView tvMusicaNuevo = (TextView)findViewById(R.id.tvMusicaNuevo);
        final TextView tvPeliculasNuevo = (TextView)findViewById(R.id.tvPeliculasNuevo);
        final TextView tvRopaNuevo = (TextView)findViewById(R.id.tvRopaNuevo);
        final TextView tvOtrosNuevo = (TextView)findViewById(R.id.tvOtrosNuevo);

        // Each view gets its own Animation instance loaded from the same resource, one set for the
        // icons and one for the labels.
        final Animation animapuntes = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animdinero = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animjuegos = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animlibros = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animmusica = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animpeliculas = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animropa = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);
        final Animation animotros = AnimationUtils.loadAnimation(this, R.anim.iconosobjetos);

        final Animation animapuntestexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animdinerotexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animjuegostexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animlibrostexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animmusicatexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animpeliculastexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animropatexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);
        final Animation animotrostexto = AnimationUtils.loadAnimation(this, R.anim.iconosobjetostexto);

        // The first icon is made visible and animated at once, with no delay.
        btApuntes.setVisibility(View.VISIBLE);

        btApuntes.startAnimation(animapuntes);


        final Handler handler5 = new Handler();
        //Colocar
        handler5.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvApuntesNuevo.setVisibility(View.VISIBLE);
                tvApuntesNuevo.startAnimation(animapuntestexto);

            }
        }, 70);

        // From here on, each runnable shows one icon and schedules both its label and the next
        // icon 70 ms later.
        final Handler handler6 = new Handler();
        //Colocar
        handler6.postDelayed(new Runnable() {
            @Override
            public void run() {
                btMusica.setVisibility(View.VISIBLE);
                btMusica.startAnimation(animmusica);


                final Handler handler7 = new Handler();
                //Colocar
                handler7.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvMusicaNuevo.setVisibility(View.VISIBLE);
                        tvMusicaNuevo.startAnimation(animmusicatexto);

                    }
                }, 70);

                final Handler handler8 = new Handler();
                //Colocar
                handler8.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btDinero.setVisibility(View.VISIBLE);
                        btDinero.startAnimation(animdinero);


                        final Handler handler9 = new Handler();
                        //Colocar
                        handler9.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvDineroNuevo.setVisibility(View.VISIBLE);

                                tvDineroNuevo.startAnimation(animdinerotexto);

                            }
                        }, 70);

                        final Handler handler10 = new Handler();
                        //Colocar
                        handler10.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btPeliculas.setVisibility(View.VISIBLE);
                                btPeliculas.startAnimation(animpeliculas);




                                final Handler handler11 = new Handler();
                                //Colocar
                                handler11.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvPeliculasNuevo.setVisibility(View.VISIBLE);

                                        tvPeliculasNuevo.startAnimation(animpeliculastexto);

                                    }
                                }, 70);

                                final Handler handler12 = new Handler();
                                //Colocar
                                handler12.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        btJuegos.setVisibility(View.VISIBLE);
                                        btJuegos.startAnimation(animjuegos);


                                        final Handler handler13 = new Handler();
                                        //Colocar
                                        handler13.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvJuegosNuevo.setVisibility(View.VISIBLE);

                                                tvJuegosNuevo.startAnimation(animjuegostexto);

                                            }
                                        }, 70);

                                        final Handler handler14 = new Handler();
                                        //Colocar
                                        handler14.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btRopa.setVisibility(View.VISIBLE);
                                                btRopa.startAnimation(animropa);


                                                final Handler handler15 = new Handler();
                                                //Colocar
                                                handler15.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tvRopaNuevo.setVisibility(View.VISIBLE);

                                                        tvRopaNuevo.startAnimation(animropatexto);

                                                    }
                                                }, 70);

                                                final Handler handler16 = new Handler();
                                                //Colocar
                                                handler16.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btLibros.setVisibility(View.VISIBLE);
                                                        btLibros.startAnimation(animlibros);




                                                        final Handler handler17 = new Handler();
                                                        //Colocar
                                                        handler17.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tvLibrosNuevo.setVisibility(View.VISIBLE);

                                                                tvLibrosNuevo.startAnimation(animlibrostexto);

                                                            }
                                                        }, 70);

                                                        final Handler handler18 = new Handler();
                                                        //Colocar
                                                        handler18.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                btOtros.setVisibility(View.VISIBLE);
                                                                btOtros.startAnimation(animotros);


                                                                // The last label ends the chain; nothing is
                                                                // scheduled after it.
                                                                final Handler handler19 = new Handler();
                                                                //Colocar
                                                                handler19.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        tvOtrosNuevo.setVisibility(View.VISIBLE);

                                                                        tvOtrosNuevo.startAnimation(animotrostexto);

                                                                    }
                                                                }, 70);

                                                            }
                                                        }, 70);

                                                    }
                                                }, 70);

                                            }
                                        }, 70);

                                    }
                                }, 70);

                            }
                        }, 70);

                    }
                }, 70);

            }
        }, 70);


    }
}
