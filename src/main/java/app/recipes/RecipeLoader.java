/*
 * Builds the recipe list from JSON by choosing a built-in raw resource and an update file name by
 * the device language. The resource is read into one string, and its "Recipes" array is turned
 * into Recipes objects by Recipes.fromJsonArray. If the matching update file exists in the app's
 * data directory, its "Recipes" array is parsed the same way and appended after the built-in
 * recipes. Read and JSON errors are logged or printed, and they leave the affected array empty
 * rather than being thrown.
 */
package app.recipes;

import android.content.Context;
import android.util.Log;

import com.quarerix.ovenrecipes.Recipes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeLoader {
    Context context;

    public RecipeLoader( Context context){
        this.context = context;
    }

    public ArrayList<Recipes> loadRecipes(){
        ArrayList<Recipes> updatedRecipes = new ArrayList<>();
        String rawFileName = "";
        String updateFileName = "";
        String text = "";
        String locale = context.getResources().getConfiguration().locale.getLanguage();
        boolean notLatinLng = false;
        // The five language codes are compared with the non-short-circuit |, so all five tests
        // run, and any match selects the reciperu and updateru.json pair. Example: "kk" picks
        // reciperu, while "de" picks recipeen.
        notLatinLng = locale.equals("uk")|locale.equals("ru")|locale.equals("kk")|locale.equals("az")|locale.equals("be");
        if (notLatinLng) {
            rawFileName = "reciperu";
            updateFileName = "updateru.json";
        } else {
            rawFileName = "recipeen";
            updateFileName = "updateen.json";
        }
        // Looks the resource up by name in package "com.quarerix.ovenrecipes".
        int rawResourseId = context.getResources().getIdentifier(rawFileName, "raw", "com.quarerix.ovenrecipes");
        // An unknown name gives identifier 0. openRawResource then throws
        // Resources.NotFoundException outside the try below, so the exception reaches the caller.
        InputStream raw = context.getResources().openRawResource(rawResourseId);
        Writer writer = new StringWriter();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                // Lines are joined without separators, which leaves valid JSON intact, since line
                // breaks may appear only as whitespace between tokens.
                writer.write(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            Log.e("1", "Unhandled exception while using JSONResourceReader", e);
        } finally {
            try {
                raw.close();
            } catch (Exception e) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", e);
            }
        }

        text = writer.toString();


        File updateFile = new File( context.getApplicationInfo().dataDir, updateFileName );
        InputStream updateRaw = null;

        if ( updateFile.exists() ){
            try {
                // If opening fails, updateRaw stays null, the reader below fails and the error is
                // logged, so textUpdate ends up empty.
                updateRaw = new FileInputStream( updateFile );
            }
            catch (FileNotFoundException e){
                e.printStackTrace();
            }

            Writer writerUpdate = new StringWriter();
            try {
                BufferedReader readerUpdate = new BufferedReader(new InputStreamReader(updateRaw, "UTF-8"));
                String lineUpdate = readerUpdate.readLine();
                while (lineUpdate != null) {
                    writerUpdate.write(lineUpdate);
                    lineUpdate = readerUpdate.readLine();
                }
            } catch (Exception e) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", e);
            } finally {
                try {
                    updateRaw.close();
                } catch (Exception e) {
                    Log.e("1", "Unhandled exception while using JSONResourceReader", e);
                }
            }
            String textUpdate = writerUpdate.toString();
            JSONArray recipesArrayUpdate = new JSONArray();
            JSONObject jsonBodyUp = new JSONObject();
            try{
                // Empty or malformed text leaves jsonBodyUp as an empty object, so getJSONArray
                // throws too and recipesArrayUpdate stays empty. The built-in text below is
                // handled the same way.
                jsonBodyUp = new JSONObject(textUpdate);
            } catch (JSONException e){
                e.printStackTrace();
            }
            try {
                recipesArrayUpdate = jsonBodyUp.getJSONArray("Recipes");
            } catch (JSONException e){
                e.printStackTrace();
            }
            updatedRecipes = Recipes.fromJsonArray(recipesArrayUpdate);
        }

        JSONArray recipesArray = new JSONArray();  //Создаем массив рецептов из основной базы
        JSONObject jsonBody = new JSONObject();
        try{
            jsonBody = new JSONObject(text);
        } catch (JSONException e){
            e.printStackTrace();
        }
        try {
            recipesArray = jsonBody.getJSONArray("Recipes");
        } catch (JSONException e){
            e.printStackTrace();
        }
        ArrayList<Recipes> allRecipes = null;
        // Recipes from the update file are appended after the built-in ones
        if ( updatedRecipes.size() > 0){
            allRecipes = new ArrayList<>();
            allRecipes.addAll(Recipes.fromJsonArray(recipesArray));
            allRecipes.addAll(updatedRecipes);
            updatedRecipes.clear();
        } else {
            // With no update recipes, the built-in list is returned exactly as fromJsonArray
            // produced it.
            allRecipes = Recipes.fromJsonArray(recipesArray);
        }
        return allRecipes;
    }
}
