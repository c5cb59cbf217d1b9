/*
 * Parses a user-activity JSON stream into a UserActivityServerResponse, turning each raw entry of
 * its serverResponseObject array into a typed UserActivityEvent. create registers the instance
 * with Gson as the deserializer for that response type, so fromJson calls back into deserialize;
 * it closes the streams whether or not parsing fails, and the result replaces the inherited
 * _targetObject. deserialize fills the response's own declared fields by reflection through the
 * Gson context and builds the event list by hand, picking each payload class from the event
 * action. A bad entry is skipped on its own, while other failures are printed and leave create
 * returning null or deserialize returning a partly filled response.
 */
package com.fenrolia.me.communication.network.factories;

import com.fenrolia.me.communication.network.items.UserActivityServerResponse;
import com.fenrolia.me.communication.network.items.enums.AnalyticsEventAction;
import com.fenrolia.me.communication.network.items.server.UserActivityEvent;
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
 * Json Factory for user activity responses
 */
public class UserActivityCustomDeserializer<T>
        extends JsonFactory<UserActivityServerResponse>
        implements JsonDeserializer<UserActivityServerResponse>
{

    /**
     * Constructor
     * @param targetObject Target object
     */
    public UserActivityCustomDeserializer(UserActivityServerResponse targetObject)
    {
        // The object passed in is kept as _targetObject only until create replaces it with the
        // parsed result.
        super(targetObject);
    }

    @Override
    public UserActivityServerResponse create(InputStream inputStream)
    {
        try
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Registering this instance is what routes fromJson for UserActivityServerResponse to
            // deserialize below.
            gsonBuilder.registerTypeAdapter(UserActivityServerResponse.class,this).create();

            Gson gson = gsonBuilder.create();

            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

            JsonReader jsonReader = new JsonReader(reader);

            // The finally closes the input stream and both readers whether or not fromJson throws;
            // any exception, even one from a close after a successful parse, reaches the outer
            // catch and returns null.
            try
            {
                // A failed parse never reaches this assignment, so _targetObject keeps its earlier
                // value while create returns null.
                _targetObject = gson.fromJson(jsonReader,UserActivityServerResponse.class);
            }
            finally
            {
                inputStream.close();
                reader.close();
                jsonReader.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return _targetObject;
    }

    @Override
    public UserActivityServerResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // This is outside the try, so a root that is not a JSON object throws
        // IllegalStateException out of deserialize, and create then returns null.
        JsonObject jsonObject = json.getAsJsonObject();

        UserActivityServerResponse userActivityServerResponse = new UserActivityServerResponse();
        try
        {
            // Only fields declared in UserActivityServerResponse itself are visited, each matched
            // to the JSON member of the same name.
            Field fieldlist[] = userActivityServerResponse.getClass().getDeclaredFields();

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
                        fld.set(userActivityServerResponse, deserialized);
                    }
                }
                else
                {
                    List<UserActivityEvent> userActivityEvents = new ArrayList<>();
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

                                // Read in its own try. An item that is not an object or lacks the
                                // action member keeps the empty action and is skipped.
                                String userActivityEventAction = "";
                                try
                                {
                                    // An action that is JSON null also throws here and is skipped
                                    // the same way.
                                    userActivityEventAction = jsonElement.getAsJsonObject().get("userActivityEventAnalyticsEventAction").getAsString();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                // An empty action, whether sent or left by a failed read, skips
                                // the item.
                                if(!"".equals(userActivityEventAction))
                                {
                                    // Any failure in here drops only this item, for example an
                                    // action naming no AnalyticsEventAction constant, a payload
                                    // class without an accessible no-arg constructor, or a missing
                                    // scalar member.
                                    try
                                    {
                                        AnalyticsEventAction analyticsEventAction = AnalyticsEventAction.valueOf(userActivityEventAction);
                                        // The enum constant supplies the payload class; its name
                                        // is resolved again with Class.forName and instantiated
                                        // through the no-arg constructor.
                                        String klass = analyticsEventAction.getKlass().getName();

                                        o = Class.forName(klass).newInstance();

                                        Field[] fields = o.getClass().getDeclaredFields();
                                        for(int j=0; j<fields.length; j++)
                                        {
                                            Field f = fields[j];
                                            // Checked for each field: when userActivityEventObject
                                            // is absent the payload keeps its constructor
                                            // defaults, and the item is dropped later anyway.
                                            if(jsonElement.getAsJsonObject().get("userActivityEventObject") != null)
                                            {
                                                // Each payload field is matched by name to a member
                                                // of userActivityEventObject; a value there that is
                                                // not an object throws and drops the item.
                                                Object deserialized = context.deserialize(jsonElement.getAsJsonObject().get("userActivityEventObject").getAsJsonObject().get(f.getName()), f.getGenericType());
                                                if(deserialized != null)
                                                {
                                                    f.setAccessible(true);
                                                    f.set(o, deserialized);
                                                }
                                            }
                                        }

                                        // All five scalar members are required, since a missing
                                        // one makes get return null and the call throws; createdAt
                                        // is read as a long, the coordinates as doubles.
                                        UserActivityEvent userActivityEvent = new UserActivityEvent<Object>(AnalyticsEventAction.valueOf(userActivityEventAction),
                                                jsonElement.getAsJsonObject().get("userActivityEventCreatedAt").getAsLong(),
                                                o,
                                                jsonElement.getAsJsonObject().get("userActivityEventSimpleUserAgent").getAsString(),
                                                jsonElement.getAsJsonObject().get("userActivityEventLatitude").getAsDouble(),
                                                jsonElement.getAsJsonObject().get("userActivityEventLongitude").getAsDouble(),
                                                jsonElement.getAsJsonObject().get("userActivityEventApproximateLocation").getAsBoolean());
                                        // Example: of four items, one not an object, one with a
                                        // valid action but no userActivityEventObject, one with an
                                        // unknown action, and one complete, only the last is
                                        // added.
                                        if(jsonElement.getAsJsonObject().get("userActivityEventObject") != null)
                                        {
                                            userActivityEvents.add(userActivityEvent);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if(userActivityEvents != null)
                    {
                        // Reached only when the array loop finishes, so the field then holds a
                        // non-null list, empty when the array is absent or empty.
                        fld.setAccessible(true);
                        fld.set(userActivityServerResponse, userActivityEvents);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The partly filled response is still returned after the error is printed.
            ex.printStackTrace();
        }

        return userActivityServerResponse;
    }
}
