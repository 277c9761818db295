/*
 * Loads obstruction types from the web service through JSONParser, blocking until each request
 * finishes, and maps JSON rows to Obstruction objects. Failures are printed and come back as null
 * slots, a null array or a null result instead of exceptions.
 */
package uk.co.rennovik.android.Repositories;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.rennovik.android.Objects.Obstruction;
import uk.co.rennovik.android.Parsers.JSONParser;

public class ObstructionRepository {

    //region Public Methods
    public static Obstruction[] GetAllObstructionTypes ()
    {
        Obstruction[] AllObstructionTypes = null;
        try {
            JSONArray jArray = new JSONParser().execute("GetAllObstructionTypes=true").get();
            // If get() throws or the parser returns null, the result stays null; a row that fails
            // to map leaves a null slot.
            AllObstructionTypes = new Obstruction[jArray.length()];

            for(int i = 0; i < jArray.length(); i++)
            {
                try {
                    AllObstructionTypes[i] = GetObstructionFromObject(jArray.getJSONObject(i));
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return AllObstructionTypes;
    }

    public static Obstruction GetObstructionType (String ObstructionName)
    {
        Obstruction ObstructionType = new Obstruction();
        try
        {
            JSONArray jArray = new JSONParser().execute("GetObstructionType=true", "ObstructionName=" + ObstructionName).get();
            // Only the first row is used; an empty array throws here and the method returns null.
            JSONObject SingleRow = jArray.getJSONObject(0);
            ObstructionType = GetObstructionFromObject(SingleRow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ObstructionType = null;
        }

        return ObstructionType;
    }

    public static Obstruction GetObstructionFromObject (JSONObject jObj)
    {
        Obstruction thisObstruction;
        try
        {
            thisObstruction = new Obstruction();

            thisObstruction.ObstructionName = jObj.getString("ObstructionName");
            // Flags arrive as integers and only 1 counts as true, so 2 gives false.
            thisObstruction.CanTravel = jObj.getInt("CanTravel") == 1;
            thisObstruction.EffectsStart = jObj.getInt("EffectsStart") == 1;
            thisObstruction.EffectsEnd = jObj.getInt("EffectsEnd") == 1;

        } catch (Exception e) {
            e.printStackTrace();
            thisObstruction = null;
        }

        return thisObstruction;
    }

    public static String[] GetObstructionNames (Obstruction[] AllObstructions)
    {
        // A null array throws, and so does a null element when its name is read.
        String[] ObstructionTypes = new String[AllObstructions.length];
        for (int i = 0; i < AllObstructions.length; i++)
        {
            ObstructionTypes[i] = AllObstructions[i].ObstructionName;
        }
        return  ObstructionTypes;
    }
    //endregion
}
