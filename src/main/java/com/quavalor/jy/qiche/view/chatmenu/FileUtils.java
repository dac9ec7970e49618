/*
 * Reads the app asset emoji1 as UTF-8 and returns its lines in file order, or null if opening or
 * reading it fails.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public FileUtils() {
    }

    public static List<String> getEmojiFile(Context context){
        List<String> list = null;
        BufferedReader br = null;
        try
        {
            list = new ArrayList<String>();
            InputStream inputStream = context.getResources().getAssets().open("emoji1");
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            // readLine strips line endings; an empty asset gives an empty list, not null.
            while((line = br.readLine()) != null){
                list.add(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Any partly read list is discarded, so callers must check for null.
            list = null;
        }
        finally {
            // br stays null if opening the asset failed, so only a reader that was opened gets
            // closed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }
}
