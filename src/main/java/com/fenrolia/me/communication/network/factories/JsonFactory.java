/*
 * Default JSON-to-object factory: create reads a UTF-8 stream with a plain Gson instance into the
 * runtime class of _targetObject and returns the result, or null on any failure. toJson serializes
 * with default Gson settings, and streamToString reads a stream into one string and logs it.
 */
package com.fenrolia.me.communication.network.factories;

import android.util.Log;

import com.fenrolia.me.communication.AbstractDataFactory;
import com.fenrolia.me.communication.CommunicationManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Default Json Factory
 */
public class JsonFactory<T> extends AbstractDataFactory<InputStream,T>
{

    public static final String LOG_TAG = "JsonParser";
    /**
     * Acts as both template and result: create uses its runtime class as the Gson target and then
     * replaces it, so it must be non-null before create, and a null parse result makes the next
     * create return null.
     */
    T _targetObject = null;

    public JsonFactory(T targetObject)
    {
        super();
        this._targetObject = targetObject;
    }

    public T create(InputStream rawObject)
    {
        try
        {
            Gson gson = new GsonBuilder().create();
            InputStreamReader reader = new InputStreamReader(rawObject, "UTF-8");
            if (CommunicationManager.DEBUG)
            {
            }
            JsonReader jsonReader = new JsonReader(reader);

            _targetObject = (T) gson.fromJson(jsonReader,_targetObject.getClass());

            jsonReader.close();
            rawObject.close();
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                // Runs after success and failure alike, so on success the stream is closed a
                // second time.
                if (rawObject != null)
                {
                    rawObject.close();
                }
            }
            catch (IOException ie)
            {
                ie.printStackTrace();
            }
        }

        return _targetObject;

    }


    public static String toJson(Object object)
    {
        return new Gson().toJson(object);
    }

    protected String streamToString(InputStream rawObject)
    {
        String stringOutput = "";
        StringBuilder builder = new StringBuilder(stringOutput);
        // The log tag uses the target's simple class name, or the factory's own when there is no
        // target.
        String aClass = (_targetObject == null)?this.getClass().getSimpleName():_targetObject.getClass().getSimpleName();
        try
        {
            // Uses the platform default charset, unlike create, and the stream is left open.
            BufferedReader reader = new BufferedReader(new InputStreamReader(rawObject));
            String line;

            while ((line = reader.readLine()) != null)
            {
                // readLine strips line terminators, so lines are joined with no separator.
                builder.append(line);
            }
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }

        // Log output is limited in length, so long content is logged in chunks
        if (builder.length() > 4000)
        {
            // Ceiling division: 9001 chars give (9001+3999)/4000 = 3 chunks, ending at 4000, 8000
            // and 9001.
            int loops = (builder.length() + 3999) / 4000;
            for(int i=0;i < loops;i++)
            {
                Log.d("JsonFactory - " + aClass, builder.substring(i * 4000, Math.min((i * 4000) + 4000, builder.length())));
            }
        }
        else
        {
            Log.d("JsonFactory - " + aClass, builder.toString());
        }

        return builder.toString();
    }
}
