/*
 * Builds a full-screen results screen from values passed in through setCustomArguments: the
 * player's score and level, the points still needed for the next level, and answer statistics for
 * the first three entries of the statistics list. Each of those entries also has its candidate
 * photo fetched from Parse in the background. The next level is found by matching the player's
 * level by objectId in the levels GameManager has loaded and taking the entry after it. The origin
 * string decides the continue button's label and action, and whether the share button is shown.
 * setCustomArguments must run before onCreateView, because every field it sets is read there
 * without checks.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

public class StatisticsDialogFragment extends Fragment {

    /**
     * Read by index 0, 1 and 2, so it needs at least three entries, each holding a "candidato"
     * object that has "nombre", "apellido" and "foto".
     */
    private List<ParseObject> listStatistics;
    private Context context;
    private Activity activity;
    /**
     * Compared with the strings R.string.activity_main and R.string.fragment_questions to choose
     * sharing and continue behaviour.
     */
    private String whereIcome;
    private List<ParseObject> levels;
    private int userScore;
    /**
     * Stays null when the player's level is the last loaded level, which hides the
     * points-to-next-level line.
     */
    private ParseObject nextLevel;
    private ParseObject userLevel;

    public StatisticsDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.dialog_statistics, container, false);


        // The order of this list defines what "next" means: the entry right after the player's
        // level is taken as the next level.
        levels = GameManager.getInstance().getLoadedLevels();

        // Example: with levels A, B, C and the player at B (index 1), nextLevel becomes C and i
        // jumps to 3, which ends the loop. At C (index 2) there is no index 3, so nextLevel is
        // null.
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getObjectId().equals(userLevel.getObjectId())) {
                if (i + 1 < levels.size()) {
                    nextLevel = levels.get(i + 1);
                    // Setting i to the size ends the loop right after the match, the same as a
                    // break.
                    i = levels.size();
                } else {
                    nextLevel = null;
                }
            }
        }

        ImageView sharedFacebook = (ImageView) rootView.findViewById(R.id.imageView_share_statistics);

        // Sharing is offered only when the caller came from the main activity. Elsewhere the
        // button is set to GONE, so it also takes no space.
        if (whereIcome.equalsIgnoreCase(activity.getString(R.string.activity_main))) {
            sharedFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");

                    // Only the R.id.sharing_statistic region is captured, not the whole root. By
                    // click time it has been laid out, so its width and height give the bitmap
                    // size. The saved file's Uri goes out as the stream.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, saveImage(activity, getBitmapFromView(rootView.findViewById(R.id.sharing_statistic))));

                    activity.startActivity(Intent.createChooser(sharingIntent, "Share picture with..."));
                }
            });
        } else {
            sharedFacebook.setVisibility(View.GONE);
        }

        MTTextView continuePlaying = (MTTextView) rootView.findViewById(R.id.textView_continuePlaying);
        // The label depends on whether the screen was opened from the questions fragment.
        if(whereIcome.equalsIgnoreCase(activity.getString(R.string.fragment_questions))){
            continuePlaying.setText(R.string.text_seguir_jugando);
        }else{
            continuePlaying.setText(R.string.text_continuar);
        }

        LinearLayout buttonContinue = (LinearLayout) rootView.findViewById(R.id.button_continuePlaying);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From the questions fragment this restarts questions through MainActivity, so the
                // host must be a MainActivity in that case. Otherwise the fragment is popped off
                // the back stack at once.
                if (whereIcome.equals(activity.getString(R.string.fragment_questions))) {
                    ((MainActivity) activity).startQuestionsFragment();
                } else {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }

            }
        });

        // The current window attributes are copied first so that only width and height change,
        // stretching the host window to fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getActivity().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getActivity().getWindow().setAttributes(lp);

        // Entry 0's candidate is used twice: as the best-known name and in the first statistics
        // row.
        ParseObject statistic1 = listStatistics.get(0);
        ParseObject politician1 = statistic1.getParseObject("candidato");
        String politicianCompleteName = politician1.getString("nombre") + " " + politician1.getString("apellido");

        TextView txtBestKnow = (TextView) rootView.findViewById(R.id.texView_dialogBestKnown);

        txtBestKnow.setText(politicianCompleteName);
        TextView textuserScore = (TextView) rootView.findViewById(R.id.textView_user_score);
        // Appends to the text already in the layout, so the layout text works as a prefix. A score
        // of 120 adds "120 puntos!".
        textuserScore.setText(textuserScore.getText() + String.valueOf(userScore) + " puntos!");

        TextView textScoreTo = (TextView) rootView.findViewById(R.id.textView_score_to);

        if (nextLevel != null) {
            // "puntosMin" must hold an Integer for this cast. Example: puntosMin 200 and a score
            // of 150 give "50 puntos para " followed by the level name.
            String pointsTo = Integer.toString((Integer) nextLevel.get("puntosMin") - userScore);
            textScoreTo.setText(textScoreTo.getText() + pointsTo + " puntos para " + nextLevel.get("nombre") + ")" );
        } else {
            textScoreTo.setVisibility(View.GONE);
        }

        TextView textuserLevel = (TextView) rootView.findViewById(R.id.textView_user_level);
        // The level name is shown in upper case after the layout's own prefix text.
        textuserLevel.setText(textuserLevel.getText() + userLevel.get("nombre").toString().toUpperCase());

        final ImageView imageViewPolitician1 = (ImageView) rootView.findViewById(R.id.imageView_politicianDialog1);
        TextView txtPolitician1 = (TextView) rootView.findViewById(R.id.textView_dialogPolitician1);
        TextView txtPercent1 = (TextView) rootView.findViewById(R.id.textView_dialogPercent1);
        TextView txtCorrectas1 = (TextView) rootView.findViewById(R.id.textView_dialogCorrectas1);
        TextView txtIncorrectas1 = (TextView) rootView.findViewById(R.id.textView_dialogIncorrectas1);

        txtPolitician1.setText(politicianCompleteName);
        txtCorrectas1.setText(String.valueOf(statistic1.getInt("respuestasCorrectas")) + " Correctas");
        txtIncorrectas1.setText(String.valueOf(statistic1.getInt("respuestasIncorrectas")) + " Incorrectas");
        // The stored ratio is multiplied by 100 and floored, so 0.756 shows as "75 %" and never
        // rounds up.
        txtPercent1.setText(String.valueOf((long) Math.floor(statistic1.getDouble("porcentajeCorrectas") * 100)) + " %");

        ParseFile politicianImage1 = statistic1.getParseObject("candidato").getParseFile("foto");

        // Carga asincronica de la imagen del politico en el view
        politicianImage1.getDataInBackground(new GetDataCallback() {

            @Override
            public void done(byte[] data, com.parse.ParseException e) {
                // On failure the error is only logged, and the ImageView keeps whatever image the
                // layout gave it.
                if (e != null) {
                    Log.d("ParseImage err: ", e.toString());
                } else {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    imageViewPolitician1.setImageBitmap(bmp);
                }
            }

        });

        /*=========================================================*/
        /* Politicion 2 */
        ParseObject statistic2 = listStatistics.get(1);
        // The second row repeats the first row's steps for entry 1, reusing politicianCompleteName
        // for this candidate.
        ParseObject politician2 = statistic2.getParseObject("candidato");
        politicianCompleteName = politician2.getString("nombre") + " " + politician2.getString("apellido");

        final ImageView imageViewPolitician2 = (ImageView) rootView.findViewById(R.id.imageView_politicianDialog2);
        TextView txtPolitician2 = (TextView) rootView.findViewById(R.id.textView_dialogPolitician2);
        TextView txtPercent2 = (TextView) rootView.findViewById(R.id.textView_dialogPercent2);
        TextView txtCorrectas2 = (TextView) rootView.findViewById(R.id.textView_dialogCorrectas2);
        TextView txtIncorrectas2 = (TextView) rootView.findViewById(R.id.textView_dialogIncorrectas2);

        txtPolitician2.setText(politicianCompleteName);
        txtCorrectas2.setText(String.valueOf(statistic2.getInt("respuestasCorrectas")) + " Correctas");
        txtIncorrectas2.setText(String.valueOf(statistic2.getInt("respuestasIncorrectas")) + " Incorrectas");
        txtPercent2.setText(String.valueOf((long) Math.floor(statistic2.getDouble("porcentajeCorrectas") * 100)) + " %");

        ParseFile politicianImage2 = statistic2.getParseObject("candidato").getParseFile("foto");

        // Carga asincronica de la imagen del politico en el view
        politicianImage2.getDataInBackground(new GetDataCallback() {

            @Override
            public void done(byte[] data, com.parse.ParseException e) {
                if (e != null) {
                    Log.d("ParseImage err: ", e.toString());
                } else {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    imageViewPolitician2.setImageBitmap(bmp);
                }
            }

        });

        /*=========================================================*/

        /*=========================================================*/
        /* Politicion 3 */
        ParseObject statistic3 = listStatistics.get(2);
        // The third row uses entry 2 the same way. Any entries after index 2 are not shown.
        ParseObject politician3 = statistic3.getParseObject("candidato");
        politicianCompleteName = politician3.getString("nombre") + " " + politician3.getString("apellido");

        final ImageView imageViewPolitician3 = (ImageView) rootView.findViewById(R.id.imageView_politicianDialog3);
        TextView txtPolitician3 = (TextView) rootView.findViewById(R.id.textView_dialogPolitician3);
        TextView txtPercent3 = (TextView) rootView.findViewById(R.id.textView_dialogPercent3);
        TextView txtCorrectas3 = (TextView) rootView.findViewById(R.id.textView_dialogCorrectas3);
        TextView txtIncorrectas3 = (TextView) rootView.findViewById(R.id.textView_dialogIncorrectas3);

        txtPolitician3.setText(politicianCompleteName);
        txtCorrectas3.setText(String.valueOf(statistic3.getInt("respuestasCorrectas")) + " Correctas");
        txtIncorrectas3.setText(String.valueOf(statistic3.getInt("respuestasIncorrectas")) + " Incorrectas");
        txtPercent3.setText(String.valueOf((long) Math.floor(statistic3.getDouble("porcentajeCorrectas") * 100)) + " %");

        ParseFile politicianImage3 = statistic3.getParseObject("candidato").getParseFile("foto");

        // Carga asincronica de la imagen del politico en el view
        politicianImage3.getDataInBackground(new GetDataCallback() {

            @Override
            public void done(byte[] data, com.parse.ParseException e) {
                if (e != null) {
                    Log.d("ParseImage err: ", e.toString());
                } else {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    imageViewPolitician3.setImageBitmap(bmp);
                }
            }
        });


        return rootView;
    }

    /**
     * The background is drawn first, or plain white when the view has none, and then the view on
     * top. Transparent areas therefore come out opaque in the JPEG made from this ARGB_8888
     * bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into an "intratables_images" folder under the
     * external storage root, creating the folder when needed. It then broadcasts a media-scan
     * request so gallery apps can list the file. The file Uri is returned after the try block,
     * whether or not the write finished.
     */
    static Uri saveImage(Activity activity, Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/intratables_images");
        myDir.mkdirs();
        Random generator = new Random();
        // nextInt(10000) yields 0 to 9999, giving names such as "Image-42.jpg". A repeated number
        // reuses the same name, and the existing file is deleted before writing.
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            activity.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * Stores every input that onCreateView reads. level must match one of GameManager's loaded
     * levels by objectId for a next level to be found.
     */
    public void setCustomArguments(Context c, List<ParseObject> listStatistics, Activity activity, String whereIcome, int userScore, ParseObject level) {
        this.listStatistics = listStatistics;
        context = c;
        this.activity = activity;
        this.whereIcome = whereIcome;
        this.userScore = userScore;
        userLevel = level;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
