/*
 * Parses a search JSON stream into a SearchServerResponse, turning each raw entry of its
 * serverResponseObject array into a SearchResult that wraps a typed object. create registers the
 * instance with Gson as the deserializer for that response type, so fromJson calls back into
 * deserialize, and the result replaces the inherited _targetObject. deserialize fills the
 * response's own declared fields by reflection through the Gson context and builds the result list
 * by hand, deriving each wrapped class from the entry's searchResultType. Failures are printed:
 * create returns null, and deserialize returns whatever it had filled before the error.
 */
package com.fenrolia.me.communication.network.factories;

import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.communication.network.items.SearchResult;
import com.fenrolia.me.communication.network.items.SearchServerResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Json Factory for search responses
 */
public class SearchCustomDeserializer<T>
        extends JsonFactory<SearchServerResponse>
        implements JsonDeserializer<SearchServerResponse>
{

    /**
     * Constructor
     * @param targetObject Target object
     */
    public SearchCustomDeserializer(SearchServerResponse targetObject)
    {
        super(targetObject);
    }

    @Override
    public SearchServerResponse create(InputStream inputStream)
    {
        // The three closes below run only after a successful parse; on failure the catch closes
        // just the input stream and returns null.
        try
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Registering this instance is what routes fromJson for SearchServerResponse to
            // deserialize below.
            gsonBuilder.registerTypeAdapter(SearchServerResponse.class,this).create();

            Gson gson = gsonBuilder.create();

            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            if (CommunicationManager.DEBUG)
            {
            }
            JsonReader jsonReader = new JsonReader(reader);

            // A failed parse never reaches this assignment, so _targetObject keeps its earlier
            // value while create returns null.
            _targetObject = gson.fromJson(jsonReader,SearchServerResponse.class);

            jsonReader.close();
            inputStream.close();
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try { inputStream.close(); } catch (Exception ignored) { }
            return null;
        }

        return _targetObject;
    }

    @Override
    public SearchServerResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // This is outside the try, so a root that is not a JSON object throws
        // IllegalStateException out of deserialize, and create then returns null.
        JsonObject jsonObject = json.getAsJsonObject();

        SearchServerResponse searchServerResponse = new SearchServerResponse();
        try
        {
            // Only fields declared in SearchServerResponse itself are visited, each matched to the
            // JSON member of the same name.
            Field fieldlist[] = searchServerResponse.getClass().getDeclaredFields();

            for(int i=0; i<fieldlist.length; i++)
            {
                Field fld = fieldlist[i];
                if(!fld.getName().equals("serverResponseObject"))
                {
                    // A missing member yields null from the context, so the field keeps its
                    // constructor value.
                    Object deserialized = context.deserialize(jsonObject.get(fld.getName()), fld.getGenericType());

                    if(deserialized != null)
                    {
                        fld.setAccessible(true);
                        fld.set(searchServerResponse, deserialized);
                    }
                }
                else
                {
                    List<SearchResult> searchResults = new ArrayList<>();
                    // An absent member leaves the list empty; a member that is present but not an
                    // array throws, and the outer catch then stops filling all remaining fields.
                    if(jsonObject.getAsJsonArray("serverResponseObject") != null)
                    {
                        if(jsonObject.getAsJsonArray("serverResponseObject").size() > 0)
                        {
                            Iterator it = jsonObject.getAsJsonArray("serverResponseObject").iterator();

                            while(it.hasNext())
                            {
                                JsonElement jsonElement = (JsonElement) it.next();
                                Object o = null;

                                // This read is outside the item try: an item that is not an
                                // object, or whose type is missing or JSON null, throws to the
                                // outer catch, which abandons the whole array and leaves
                                // serverResponseObject unset.
                                String searchResultType = jsonElement.getAsJsonObject().get("searchResultType").getAsString();

                                // An empty type skips the item without error.
                                if(!"".equals(searchResultType))
                                {
                                    // Only an unknown result class skips the item; other failures end the parsing
                                    try
                                    {
                                        String className = searchResultType;

                                        // Checked in this order: a type containing
                                        // ServiceProvider, e.g. "LocalServiceProvider", maps to
                                        // server.ServiceProvider; one containing Poll maps to
                                        // server.polls.Poll; any other, e.g. "Abc", is used as is,
                                        // giving server.Abc.
                                        if(className.contains("ServiceProvider")) className = "ServiceProvider";

                                        if(className.contains("Poll")) className = "polls.Poll";

                                        String klass = "com.fenrolia.me.communication.network.items.server."+className;

                                        // newInstance needs an accessible no-arg constructor; its
                                        // exceptions are not ClassNotFoundException, so they end
                                        // the whole array loop.
                                        o = Class.forName(klass).newInstance();

                                        Field[] fields = o.getClass().getDeclaredFields();
                                        for(int j=0; j<fields.length; j++)
                                        {

                                            Field f = fields[j];
                                            // Once the class has any declared field,
                                            // searchResultResult is required: if it is absent or
                                            // not an object this throws to the outer catch.
                                            Object deserialized = context.deserialize(jsonElement.getAsJsonObject().get("searchResultResult").getAsJsonObject().get(f.getName()), f.getGenericType());
                                            if(deserialized != null)
                                            {
                                                f.setAccessible(true);
                                                f.set(o, deserialized);
                                            }
                                        }

                                        // Score and term are optional and become null when their
                                        // members are absent.
                                        Float score = (jsonElement.getAsJsonObject().get("searchResultScore") != null)?jsonElement.getAsJsonObject().get("searchResultScore").getAsFloat():null;

                                        String term = (jsonElement.getAsJsonObject().get("searchResultTerm") != null)?jsonElement.getAsJsonObject().get("searchResultTerm").getAsString():null;

                                        // The result keeps the raw searchResultType, not the
                                        // mapped class name.
                                        SearchResult searchResult = new SearchResult(score,
                                                term,
                                                searchResultType,
                                                o);

                                        searchResults.add(searchResult);
                                    }
                                    catch (ClassNotFoundException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if(searchResults != null)
                    {
                        // Reached only when the array loop finishes, so the field then holds a
                        // non-null list, empty when the array is absent or empty.
                        fld.setAccessible(true);
                        fld.set(searchServerResponse, searchResults);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The partly filled response is still returned after the error is printed.
            ex.printStackTrace();
        }

        return searchServerResponse;
    }
}
