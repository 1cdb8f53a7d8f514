/*
 * Shows a screen with one image that opens ViewHomeworkActivity when tapped while the network is
 * reported available, and otherwise shows a no-internet toast. A 900 ms guard on the tap drops
 * repeated taps, so a quick burst opens the activity once.
 */
package com.lorretec.cloudacademy.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.R;
import com.lorretec.cloudacademy.ViewHomeworkActivity;

public class ItemThreeFragment extends Fragment{
    Utilities utilities;
    ImageView img_homework;
    /**
     * Elapsed-realtime of the last accepted tap, in ms. It starts at 0, so the first tap passes
     * whenever the device has been up for at least 900 ms.
     */
    public long bLastClickTime = 0;

    public ItemThreeFragment() {
    }

    public static ItemThreeFragment newInstance() {
        ItemThreeFragment fragment = new ItemThreeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_item_three, container, false);
        utilities = new Utilities(getContext());
        img_homework = (ImageView) view.findViewById(R.id.img_homework);
        img_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Ignore repeated taps within a short interval
                if (SystemClock.elapsedRealtime() - bLastClickTime < 900){
                    return;
                }
                // Only accepted taps move the stamp. With taps at 10000, 10500 and 11000 ms, the
                // second is dropped (500 < 900) and the third passes (1000 since 10000).
                bLastClickTime = SystemClock.elapsedRealtime();

                if(utilities.isNetworkConnectionAvailable()){
                    Intent i1 = new Intent(getContext(), ViewHomeworkActivity.class);
                    getContext().startActivity(i1);
                }else{
                    Toast.makeText(getContext(), getString(R.string.msg_no_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        return view;
    }
}
