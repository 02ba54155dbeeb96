/*
 * Holds one comment's uid, author, body, star count, stars map and photoUser value, and toMap puts
 * all six into a new string-keyed HashMap.
 */
package app.recipes;

import java.util.HashMap;
import java.util.Map;

public class Comment {

    public String uid;
    public String author;
    public String body;
    public int starCount = 0;
    /**
     * The constructor does not set this, so it starts empty, and toMap stores this same map object
     * rather than a copy.
     */
    public Map stars = new HashMap();
    public String photoUser;

    public Comment( String uid, String author, String body, int starCount, String photoUser){
        this.uid = uid;
        this.author = author;
        this.body = body;
        this.starCount = starCount;
        this.photoUser = photoUser;
    }

    public Map toMap(){
        HashMap <String,Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author",author);
        result.put("body",body);
        result.put("starCount",starCount);
        result.put("stars",stars);
        result.put("photoUser",photoUser);

        return result;
    }

}
