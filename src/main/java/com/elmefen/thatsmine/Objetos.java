/*
 * Shows the loan categories screen: eight category buttons, each with a count badge, plus a bottom
 * bar that opens the other screens. Each time the screen comes to the front, onResume counts the
 * rows of the prestamos table per codObjeto, and only categories with rows get a visible count and
 * an enabled button. Tapping a category sends the text "category|count" to ObjetosPersonas and
 * closes this screen. The count views and category buttons are fields because onCreate finds them,
 * onResume fills them and the click listeners read them. animacion, called at the end of onCreate,
 * reveals the category icons one after another using chained 70 ms delayed posts.
 */
package com.elmefen.thatsmine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Activity with our category list
 */
public class Objetos extends Activity {

	/**
	 * Count badges, one per category. onResume sets their text and visibility, and the category
	 * listeners read the text back when tapped, so the count passed on is whatever the last
	 * onResume wrote.
	 */
	TextView tvObjetosCountPeliculas;
	TextView tvObjetosCountJuegos;
	TextView tvObjetosCountLibros;
	TextView tvObjetosCountMusica;
	TextView tvObjetosCountApuntes;
	TextView tvObjetosCountRopa;
	TextView tvObjetosCountDinero;
	TextView tvObjetosCountOtros;

	/**
	 * Category buttons. onResume disables them all, then enables only those whose category appears
	 * in the query result with a positive count.
	 */
	Button btobjetosPeliculas;
	Button btobjetosJuegos;
	Button btobjetosLibros;
	Button btobjetosMusica;
	Button btobjetosApuntes;
	Button btobjetosRopa;
	Button btobjetosDinero;
	Button btobjetosOtros;

	/**
	 * Loaded once in onCreate from the Hero.otf asset and applied to the title, the count badges
	 * and the bottom bar buttons.
	 */
	Typeface custom_font;
	/**
	 * Opened at the start of each onResume and closed at its end, so it is not open outside that
	 * method.
	 */
	private SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this runs ahead of the
		// layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the default activity transition with the animation_activity_none resource.
		overridePendingTransition(R.anim.animation_activity_none, R.anim.animation_activity_none);
		// Window.setStatusBarColor exists only from API 21, so older devices skip this block and
		// keep their default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// The status bar colour is only painted when the window draws the system bar
			// backgrounds itself, so this flag must be set for the next line to have any effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Colour in ARGB form; the leading FF makes it fully opaque.
			window.setStatusBarColor(0xFF27262E);
		}

		custom_font = Typeface.createFromAsset(getAssets(), "Hero.otf");

		// All window setup above happens before the superclass onCreate and setContentView.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.objetos);

		// The title is a local view because only its font is set here.
		TextView tvObjetosTituloPrincipal = (TextView) findViewById(R.id.tvObjetosTituloPrincipal);
		tvObjetosTituloPrincipal.setTypeface(custom_font);

		tvObjetosCountPeliculas = (TextView) findViewById(R.id.tvObjetosCountPeliculas);
		tvObjetosCountPeliculas.setTypeface(custom_font);

		tvObjetosCountJuegos = (TextView) findViewById(R.id.tvObjetosCountJuegos);
		tvObjetosCountJuegos.setTypeface(custom_font);

		tvObjetosCountLibros = (TextView) findViewById(R.id.tvObjetosCountLibros);
		tvObjetosCountLibros.setTypeface(custom_font);

		tvObjetosCountMusica = (TextView) findViewById(R.id.tvObjetosCountMusica);
		tvObjetosCountMusica.setTypeface(custom_font);

		tvObjetosCountApuntes = (TextView) findViewById(R.id.tvObjetosCountApuntes);
		tvObjetosCountApuntes.setTypeface(custom_font);

		tvObjetosCountRopa = (TextView) findViewById(R.id.tvObjetosCountRopa);
		tvObjetosCountRopa.setTypeface(custom_font);

		tvObjetosCountDinero = (TextView) findViewById(R.id.tvObjetosCountDinero);
		tvObjetosCountDinero.setTypeface(custom_font);

		tvObjetosCountOtros = (TextView) findViewById(R.id.tvObjetosCountOtros);
		tvObjetosCountOtros.setTypeface(custom_font);

		// MENU BOTONES LISTA------------------------------------------------

		btobjetosPeliculas = (Button) findViewById(R.id.btobjetosPeliculas);
		// Builds the extra from the category key and the badge text. For example, if onResume
		// found three peliculas rows, the badge reads 3 and ObjetosPersonas receives
		// "peliculas|3". finish() removes this screen, so Back from the next screen does not
		// return here.
		btobjetosPeliculas.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "peliculas|" + tvObjetosCountPeliculas.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern as the films button, with the key "juegos" and its own badge.
		btobjetosJuegos = (Button) findViewById(R.id.btobjetosJuegos);
		btobjetosJuegos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "juegos|" + tvObjetosCountJuegos.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern, with the key "libros".
		btobjetosLibros = (Button) findViewById(R.id.btobjetosLibros);
		btobjetosLibros.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "libros|" + tvObjetosCountLibros.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern, with the key "musica".
		btobjetosMusica = (Button) findViewById(R.id.btobjetosMusica);
		btobjetosMusica.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "musica|" + tvObjetosCountMusica.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern, with the key "apuntes".
		btobjetosApuntes = (Button) findViewById(R.id.btobjetosApuntes);
		btobjetosApuntes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "apuntes|" + tvObjetosCountApuntes.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern, with the key "ropa".
		btobjetosRopa = (Button) findViewById(R.id.btobjetosRopa);
		btobjetosRopa.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "ropa|" + tvObjetosCountRopa.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern, with the key "dinero".
		btobjetosDinero = (Button) findViewById(R.id.btobjetosDinero);
		btobjetosDinero.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "dinero|" + tvObjetosCountDinero.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// Same pattern, with the key "otros".
		btobjetosOtros = (Button) findViewById(R.id.btobjetosOtros);
		btobjetosOtros.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String codObjeto = "otros|" + tvObjetosCountOtros.getText();
				Intent i = new Intent(Objetos.this, ObjetosPersonas.class);
				i.putExtra("codObjeto", codObjeto);
				startActivity(i);
				finish();
			}
		});

		// BOTONES APP---------------------------------------------------

		// ----ajustes--------------------------
		Button btAjustesObjetos = (Button) findViewById(R.id.btAjustesObjetos);
		// Settings opens without finish(), so this screen stays underneath. Returning to it runs
		// onResume, which recounts the categories.
		btAjustesObjetos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Objetos.this, Ajustes.class);
				startActivity(i);
			}
		});

		// ----anyadir-objeto--------------------------
		Button btAnyadirObjeto = (Button) findViewById(R.id.btAnyadirObjeto);
		// The add screen also opens without finish(). When the user comes back, onResume
		// requeries, so a newly added item shows up in its category count.
		btAnyadirObjeto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Objetos.this, Nuevo.class);
				startActivity(i);
			}
		});

		// ----principal----------------------
		Button btPrincipalObjetos = (Button) findViewById(R.id.btPrincipalObjetos);
		btPrincipalObjetos.setTypeface(custom_font);
		// The bottom bar screens finish this activity, so switching sections does not stack copies
		// of it.
		btPrincipalObjetos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Intent lanzadera
				Intent i = new Intent(Objetos.this, Principal.class);
				startActivity(i);
				finish();
			}
		});

		// ----personas--------------------------------
		Button btPersonasObjetos = (Button) findViewById(R.id.btPersonasObjetos);
		btPersonasObjetos.setTypeface(custom_font);
		btPersonasObjetos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Intent lanzadera
				Intent i = new Intent(Objetos.this, Personas.class);
				startActivity(i);
				finish();
			}
		});

		// ----acerca--------------------------------
		Button btAcercaObjetos = (Button) findViewById(R.id.btAcercaObjetos);
		btAcercaObjetos.setTypeface(custom_font);
		btAcercaObjetos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Intent lanzadera
				Intent i = new Intent(Objetos.this, Acerca.class);
				startActivity(i);
				finish();
			}
		});

		// Button for the current section. It gets no click listener here, only the font; animacion
		// animates it.
		Button btObjetosObjetos = (Button) findViewById(R.id.btObjetosObjetos);
		btObjetosObjetos.setTypeface(custom_font);

		// define animations
		animacion();

	} // onCreate

	/**
	 * Runs on first display and on every return to this screen, so the counts always reflect the
	 * table as it is at that moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// apertura o creacion de base de datos y acceso de lectura
		DBHelper dbhelper = new DBHelper(this, "BBDDThastsMine", null, 1);
		// The helper is built with the database name and version 1 on every resume. Only reads are
		// done here, so a readable handle is enough.
		db = dbhelper.getReadableDatabase();

		// Resets every badge to hidden and every button to disabled before reading. The grouped
		// query returns no row for a category with no loans, so without this reset an emptied
		// category would keep its old count and stay tappable.
		tvObjetosCountPeliculas.setVisibility(View.GONE);
		tvObjetosCountJuegos.setVisibility(View.GONE);
		tvObjetosCountLibros.setVisibility(View.GONE);
		tvObjetosCountMusica.setVisibility(View.GONE);
		tvObjetosCountApuntes.setVisibility(View.GONE);
		tvObjetosCountRopa.setVisibility(View.GONE);
		tvObjetosCountDinero.setVisibility(View.GONE);
		tvObjetosCountOtros.setVisibility(View.GONE);
		btobjetosPeliculas.setEnabled(false);
		btobjetosJuegos.setEnabled(false);
		btobjetosLibros.setEnabled(false);
		btobjetosMusica.setEnabled(false);
		btobjetosApuntes.setEnabled(false);
		btobjetosRopa.setEnabled(false);
		btobjetosDinero.setEnabled(false);
		btobjetosOtros.setEnabled(false);

		// Single bound argument for the placeholder in the query. Rows whose codObjeto equals this
		// value are left out of all counts.
		String[] args = new String[] { "\u00bf?" };
		// Groups the prestamos rows by codObjeto and counts each group. For example, three
		// peliculas rows and one ropa row give two cursor rows, ("peliculas", 3) and ("ropa", 1).
		// Column 0 is the key and column 1 is the count.
		Cursor c = db.rawQuery("SELECT codObjeto, count(codObjeto) AS cantidad FROM prestamos WHERE codObjeto <> ? group by codObjeto", args);

		// moveToFirst returns false on an empty result, so with no loans every category stays
		// hidden and disabled.
		if (c.moveToFirst()) {
			// Recorremos el cursor hasta que no haya mas registros
			do {

				// Each key is matched against the eight known category strings. A key that matches
				// none of them is skipped, and its view state stays as set by the reset above.
				if (c.getString(0).equals("peliculas")) {
					if (c.getInt(1) > 0) {
						// The count is turned into a String before setText. Passing a bare int
						// would make TextView treat it as a string resource id.
						tvObjetosCountPeliculas.setText("" + c.getInt(1));
						tvObjetosCountPeliculas.setVisibility(View.VISIBLE);
						btobjetosPeliculas.setEnabled(true);
					}
				} else if (c.getString(0).equals("juegos")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountJuegos.setText("" + c.getInt(1));
						tvObjetosCountJuegos.setVisibility(View.VISIBLE);
						btobjetosJuegos.setEnabled(true);
					}

				} else if (c.getString(0).equals("libros")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountLibros.setText("" + c.getInt(1));
						tvObjetosCountLibros.setVisibility(View.VISIBLE);
						btobjetosLibros.setEnabled(true);
					}

				} else if (c.getString(0).equals("musica")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountMusica.setText("" + c.getInt(1));
						tvObjetosCountMusica.setVisibility(View.VISIBLE);
						btobjetosMusica.setEnabled(true);
					}

				} else if (c.getString(0).equals("apuntes")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountApuntes.setText("" + c.getInt(1));
						tvObjetosCountApuntes.setVisibility(View.VISIBLE);
						btobjetosApuntes.setEnabled(true);
					}

				} else if (c.getString(0).equals("ropa")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountRopa.setText("" + c.getInt(1));
						tvObjetosCountRopa.setVisibility(View.VISIBLE);
						btobjetosRopa.setEnabled(true);
					}

				} else if (c.getString(0).equals("dinero")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountDinero.setText("" + c.getInt(1));
						tvObjetosCountDinero.setVisibility(View.VISIBLE);
						btobjetosDinero.setEnabled(true);
					}

				} else if (c.getString(0).equals("otros")) {
					if (c.getInt(1) > 0) {
						tvObjetosCountOtros.setText("" + c.getInt(1));
						tvObjetosCountOtros.setVisibility(View.VISIBLE);
						btobjetosOtros.setEnabled(true);
					}

				}

			} while (c.moveToNext());
		}
		// The cursor is closed before the database that owns it.
		c.close();

		// The database is closed here and opened again on the next onResume.
		db.close();
	}

	/**
	 * Starts the menu button animation and reveals the eight category blocks in the order Apuntes,
	 * Musica, Dinero, Peliculas, Juegos, Ropa, Libros, Otros. Each block's label follows its icon
	 * by 70 ms, and each next block is posted from inside the previous one's runnable. The timing
	 * therefore adds up: Apuntes at 0 ms, Musica at 70, Dinero at 140 and so on, up to Otros at
	 * 490 ms with its label at 560 ms.
	 */
	public void animacion() {

		// load all views
		final Button btObjetosObjetos = (Button) findViewById(R.id.btObjetosObjetos);
		// The views are final locals so the anonymous runnables below can capture them.
		final TextView tvApuntesObjetos = (TextView) findViewById(R.id.tvApuntesObjetos);
		final TextView tvDineroObjetos = (TextView) findViewById(R.id.tvDineroObjetos);
		final TextView tvJuegosObjetos = (TextView) findViewById(R.id.tvJuegosObjetos);
		final TextView tvLibrosObjetos = (TextView) findViewById(R.id.tvLibrosObjetos);
		final TextView tvMusicaObjetos = (TextView) findViewById(R.id.tvMusicaObjetos);
		final TextView tvPeliculasObjetos = (TextView) findViewById(R.id.tvPeliculasObjetos);
		final TextView tvRopaObjetos = (TextView) findViewById(R.id.tvRopaObjetos);
		final TextView tvOtrosObjetos = (TextView) findViewById(R.id.tvOtrosObjetos);
		final RelativeLayout rlApuntes = (RelativeLayout) findViewById(R.id.rlApuntes);
		final RelativeLayout rlDinero = (RelativeLayout) findViewById(R.id.rlDinero);
		final RelativeLayout rlJuegos = (RelativeLayout) findViewById(R.id.rlJuegos);
		final RelativeLayout rlLibros = (RelativeLayout) findViewById(R.id.rlLibros);
		final RelativeLayout rlMusica = (RelativeLayout) findViewById(R.id.rlMusica);
		final RelativeLayout rlPeliculas = (RelativeLayout) findViewById(R.id.rlPeliculas);
		final RelativeLayout rlRopa = (RelativeLayout) findViewById(R.id.rlRopa);
		final RelativeLayout rlOtros = (RelativeLayout) findViewById(R.id.rlOtros);

		// define animation parameters
		final Animation animamenu = AnimationUtils.loadAnimation(this, R.anim.botonmenu);
		// Each view gets its own loaded Animation instance, so every block and label runs on its
		// own start time instead of sharing state with the others.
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

		// begin animations

		runOnUiThread(new Runnable() {
			// Called from onCreate on the UI thread, so runOnUiThread runs this at once instead of
			// queuing it.
			public void run() {
				btObjetosObjetos.startAnimation(animamenu);
			}
		});

		// The first block is shown and animated right away, with no delay.
		rlApuntes.setVisibility(View.VISIBLE);
		rlApuntes.startAnimation(animapuntes);

		// A Handler built without a Looper binds to the current thread's looper. Here that is the
		// main thread, so the delayed runnables can touch views.
		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable() {
			public void run() {
				tvApuntesObjetos.setVisibility(View.VISIBLE);
				tvApuntesObjetos.startAnimation(animapuntestexto);
			}
		}, 70);

		// Begins the chain. Each level posts its own label 70 ms later and the next block 70 ms
		// later, measured from when that level's runnable runs.
		Handler handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
			public void run() {
				rlMusica.setVisibility(View.VISIBLE);
				rlMusica.startAnimation(animmusica);

				Handler handler21 = new Handler();
				handler21.postDelayed(new Runnable() {
					public void run() {
						tvMusicaObjetos.setVisibility(View.VISIBLE);
						tvMusicaObjetos.startAnimation(animmusicatexto);
					}
				}, 70);

				// This local reuses the outer name but is a separate Handler in the runnable's own
				// scope.
				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					public void run() {
						rlDinero.setVisibility(View.VISIBLE);
						rlDinero.startAnimation(animdinero);

						Handler handler22 = new Handler();
						handler22.postDelayed(new Runnable() {
							public void run() {
								tvDineroObjetos.setVisibility(View.VISIBLE);
								tvDineroObjetos.startAnimation(animdinerotexto);
							}
						}, 70);

						// Third step of the chain, 140 ms after the start, which schedules
						// Peliculas.
						Handler handler3 = new Handler();
						handler3.postDelayed(new Runnable() {
							public void run() {
								rlPeliculas.setVisibility(View.VISIBLE);
								rlPeliculas.startAnimation(animpeliculas);

								Handler handler31 = new Handler();
								handler31.postDelayed(new Runnable() {
									public void run() {
										tvPeliculasObjetos.setVisibility(View.VISIBLE);
										tvPeliculasObjetos.startAnimation(animpeliculastexto);
									}
								}, 70);

								Handler handler3 = new Handler();
								handler3.postDelayed(new Runnable() {
									public void run() {
										rlJuegos.setVisibility(View.VISIBLE);
										rlJuegos.startAnimation(animjuegos);

										Handler handler32 = new Handler();
										handler32.postDelayed(new Runnable() {
											public void run() {
												tvJuegosObjetos.setVisibility(View.VISIBLE);
												tvJuegosObjetos.startAnimation(animjuegostexto);
											}
										}, 70);

										// Schedules Ropa, 350 ms after the start.
										Handler handler4 = new Handler();
										handler4.postDelayed(new Runnable() {
											public void run() {
												rlRopa.setVisibility(View.VISIBLE);
												rlRopa.startAnimation(animropa);

												Handler handler41 = new Handler();
												handler41.postDelayed(new Runnable() {
													public void run() {
														tvRopaObjetos.setVisibility(View.VISIBLE);
														tvRopaObjetos.startAnimation(animropatexto);
													}
												}, 70);

												Handler handler4 = new Handler();
												handler4.postDelayed(new Runnable() {
													public void run() {
														rlLibros.setVisibility(View.VISIBLE);
														rlLibros.startAnimation(animlibros);

														Handler handler42 = new Handler();
														handler42.postDelayed(new Runnable() {
															public void run() {
																tvLibrosObjetos.setVisibility(View.VISIBLE);
																tvLibrosObjetos.startAnimation(animlibrostexto);
															}
														}, 70);

														// Last step, posted at 420 ms so that Otros appears
														// at 490 ms. Its label is the final delayed post of
														// the sequence, at 560 ms.
														Handler handler5 = new Handler();
														handler5.postDelayed(new Runnable() {
															public void run() {
																rlOtros.setVisibility(View.VISIBLE);
																rlOtros.startAnimation(animotros);

																Handler handler51 = new Handler();
																handler51.postDelayed(new Runnable() {
																	public void run() {
																		tvOtrosObjetos.setVisibility(View.VISIBLE);
																		tvOtrosObjetos.startAnimation(animotrostexto);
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

	} // animacion

}
