package com.dalvenor.app.PhotoView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;

/** One page of the photo screens: the zoomable photo of argument "image" (its URL). */
public class PhotoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView photo = new PhotoView(getActivity());
        Glide.with(this).load(getArguments().getString("image")).into(photo);
        return photo;
    }
}
