/*
 * Immutable, serializable recipe record holding title, category, ingredients, directions and
 * number, built from one JSON object by fromJson or from a whole array by fromJsonArray.
 */
package com.quarerix.ovenrecipes;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipes implements Serializable {
    final String title;
    final int category;
    final String ingredients;
    final String direction;
    final int number;

    /**
     * Missing or unconvertible fields fall back to an empty string or 0 rather than throwing, so
     * an object without a number field yields number 0.
     */
    public static Recipes fromJson(JSONObject jsonObject) {
        String title = jsonObject.optString("title", "");
        int category = jsonObject.optInt("category", 0);
        String ingredients = jsonObject.optString("ingredients", "");
        String direction = jsonObject.optString("direction", "");
        int number = jsonObject.optInt("number", 0);
        return new Recipes(title, category, ingredients, direction, number);
    }
    /**
     * Keeps array order; an entry that is not a JSON object throws from getJSONObject and is left
     * out, so the result can be shorter than the array.
     */
    public static ArrayList<Recipes> fromJsonArray(JSONArray jsonArray) {
        ArrayList<Recipes> recipes = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Recipes recipe = Recipes.fromJson(jsonArray.getJSONObject(i));
                if (recipe != null) {
                    recipes.add(recipe);
                }
            } catch (JSONException e) {
                // entries that are not JSON objects are skipped
            }
        }
        return recipes;
    }

    public Recipes(String title, int category, String ingredients, String direction, int number) {
        this.title = title;
        this.category = category;
        this.ingredients = ingredients;
        this.direction = direction;
        this.number = number;
    }
}
