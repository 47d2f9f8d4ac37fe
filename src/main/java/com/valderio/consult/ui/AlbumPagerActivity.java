package com.valderio.consult.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.valderio.consult.R;
import com.valderio.consult.adapter.BasePagerAdapter;
import com.valderio.consult.utils.MainUtils;

import java.util.ArrayList;

public class AlbumPagerActivity extends BaseActivity{
    private ViewPager viewPager;
    private ArrayList<View> views;
    private BasePagerAdapter pagerAdapter;
    private ArrayList<String> images;
    private int position=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_viewpager);
        // Both extras are required: a null getExtras() throws here, and "images" must hold an
        // ArrayList of strings.
        images=(ArrayList<String>) getIntent().getExtras().get("images");
        position=getIntent().getExtras().getInt("position");

        viewPager= (ViewPager) findViewById(R.id.viewpage);
        views=new ArrayList<View>();
        loadData();

        pagerAdapter=new BasePagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // The index lines up because loadData appends one view per image, in images order.
        viewPager.setCurrentItem(position);
    }

    private void loadData(){
        for(int i=0;i<images.size();i++){
            if(images.get(i).startsWith("http://")){
                loadInternet(i);
            }else{
                loadLocal(i);
            }

        }
    }

    private void loadLocal(int position){
        ImageView imageView=new ImageView(getApplication());
        BitmapFactory.Options options=new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(images.get(position), options);
        float bitWidth = options.outWidth;
        float bitHeight = options.outHeight;
        float screenWidth=720f;
        float screenHeight=1080f;
        float wScale = (bitWidth / screenWidth);
        float hScale = (bitHeight / screenHeight);
        // The sample size is the larger ratio against a fixed 720 by 1080 box, rounded up.
        // Example: a 3000 by 2000 file gives 4.17 and 1.85, so scale 5; a 700 by 1000 file gives
        // 0.97 and 0.93, so scale 1 and a full-size decode.
        int scale = (int) Math.ceil(Math.max(wScale, hScale));
        Bitmap newbb=null;
        try {
            if (scale > 1) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                newbb = BitmapFactory.decodeFile(images.get(position), options);
            } else {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                newbb=BitmapFactory.decodeFile(images.get(position), options);
            }
        }catch (OutOfMemoryError ex){
            try{
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale+1;
                newbb = BitmapFactory.decodeFile(images.get(position), options);
            }catch (OutOfMemoryError error){
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale+1;
                newbb = BitmapFactory.decodeFile(images.get(position), options);
            }
        }

        imageView.setImageBitmap(newbb);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.add(imageView);
    }
    private void loadInternet(int position){
        ImageView imageView=new ImageView(getApplication());
        MainUtils.showImage(imageView,images.get(position),true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.add(imageView);
    }
}
