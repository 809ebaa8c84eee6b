/*
 * Renders typed LaTeX live and shares it as an image. Once the views exist, each edit in the text
 * box is wrapped in inline-math delimiters and handed to the math view, and an intro panel shows
 * only while the text is blank. The share button draws the math view onto a white bitmap, crops it
 * to the drawn formula and pads it. It then writes the result as a PNG in the cache and sends its
 * content URI through a chooser. Outside code puts text in by setting the text box, which fires
 * the same render path.
 */
package com.solvino.latex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import io.github.kexanie.library.MathView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditorFragment extends Fragment {


    EditText editText;
    MathView mathView;
    FloatingActionButton shareButton;
    RelativeLayout introLayout;

    /**
     * Crops to the box holding every pixel that is not opaque white. For example, content spanning
     * columns 10 to 50 gives a crop 40 wide starting at x=10. Returns null when no non-white
     * column is found, or when content occupies a single column or a single row.
     */
    public static Bitmap trimWhitespace(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();
        // -1 marks a bound not yet found, and each outer loop below stops as soon as its bound is
        // set.
        int smallX=-1, largeX=-1, smallY=-1, largeY=-1;

        //Finds smallX value
        for(int i=0;i<imgWidth && smallX==-1;i++){
            for(int k=0;k<imgHeight;k++){
                // Opaque white is the colour the share snapshot is filled with before drawing.
                if(bmp.getPixel(i, k) != Color.WHITE){
                    smallX = i; //leftmost column
                    break;
                }
            }
        }

        //Finds largeX value
        for(int i=imgWidth-1;i>=0 && largeX==-1;i--){
            for(int k=0;k<imgHeight;k++){
                if(bmp.getPixel(i, k) != Color.WHITE){
                    largeX = i; //rightmost column
                    break;
                }
            }
        }

        //Finds smallY value
        for(int i=0;i<imgHeight && smallY==-1;i++){
            for(int k=0;k<imgWidth;k++){
                if(bmp.getPixel(k, i) != Color.WHITE){
                    smallY = i; //top row
                    break;
                }
            }
        }

        //finds largeY value
        for(int i=imgHeight-1;i>=0 && largeY==-1;i--){
            for(int k=0;k<imgWidth;k++){
                if(bmp.getPixel(k, i) != Color.WHITE){
                    largeY = i; //bottom row
                    break;
                }
            }
        }
        // If every pixel is white, all four bounds stay -1, both differences are 0 and null comes
        // back; the share handler then treats this as nothing to share.
        if (largeX - smallX <= 0 || largeY - smallY <= 0) {
            return null;
        }
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, largeX-smallX, largeY-smallY);

        return bmp;
    }

    /**
     * Pads the image with white: border columns on each side, and topBorder rows above and below.
     * When the image is wider than tall, half the width surplus goes into the vertical padding so
     * the result nears a square. For a 200x80 image with border 20 and minTopBorder 20, topBorder
     * is 60 + 20 = 80 and the result is 240x240.
     */
    public Bitmap addBorder(Bitmap bmp,int border,int minTopBorder){
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int topBorder = 0;

        if (width > height) {
            topBorder = (width - height) / 2;
        }

        topBorder += minTopBorder;

        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + (border * 2), bmp.getHeight() + (topBorder * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);
        // The fill supplies the white padding, because a new ARGB bitmap starts out transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, border, topBorder, null);

        return bmpWithBorder;
    }

    /**
     * Writes the bitmap as a PNG under a fixed name in the cache's images folder, so each share
     * replaces the previous file. It returns a content URI for that file from FileProvider. Any IO
     * failure is printed and gives null, which the caller checks before sharing.
     */
    public Uri saveImage(Context c, Bitmap bitmap) {

        try {
            File imagesDir = new File(getActivity().getCacheDir(), "images");

            // The mkdirs result is not checked; if the folder can't be made, opening the stream
            // throws and the method returns null.
            imagesDir.mkdirs();

            FileOutputStream out = new FileOutputStream(imagesDir + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            File imagePath = new File(imagesDir, "image.png");
            // The authority must name a FileProvider whose configured paths cover this cache
            // folder, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(this.getActivity(), "com.solvino.latex.provider", imagePath);
            return contentUri;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private View rootView;
    /**
     * Keeps the inflated view so onActivityCreated, which runs after this, can look up the child
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_editor, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * MainActivity's implementation sets the text box, which triggers the render watcher below.
     */
    public interface EditorListener {
        public void onTextReceived(String text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        introLayout = (RelativeLayout) rootView.findViewById(R.id.intro);
        editText = (EditText) rootView.findViewById(R.id.message);
        mathView = (MathView) rootView.findViewById(R.id.output);

        shareButton = (FloatingActionButton) rootView.findViewById(R.id.send);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-renders the whole text; \( and \) wrap the input as inline
                // math.
                mathView.setText("\\("+editText.getText().toString()+"\\)");
                // Whitespace-only text counts as empty, so the intro stays up until real content
                // is typed.
                if (editText.getText().toString().trim().isEmpty()) {
                    introLayout.setVisibility(View.VISIBLE);
                } else {
                    introLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot matches the math view's current on-screen size. The white fill lets
                // trimWhitespace treat everything the drawing left untouched as background.
                Bitmap bitmap = Bitmap.createBitmap(mathView.getWidth(), mathView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                mathView.draw(canvas);

                // crop to the rendered formula, then pad it
                Bitmap trimmedBitmap = trimWhitespace(bitmap);
                if (trimmedBitmap == null) return;
                trimmedBitmap = addBorder(trimmedBitmap,20,20);

                Uri imageUri = saveImage(getActivity(),trimmedBitmap);
                if (imageUri == null) return;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                // Without this flag the receiving app could not read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
    }

}
