/*
 * Gson fills these fields by their JSON names straight from the session answer's customer object.
 * badges holds Badge entries with icon, level, name and status strings; fields missing from the
 * answer stay null.
 */
package com.jaltanex.florasaini.models;

import java.util.List;

/** The signed-in fan. */
public class UserDetails {
    public String _id;
    public String email;
    public String first_name;
    public String last_name;
    public String gender;
    public String mobile;
    public String status;
    public String identity;
    public String last_visited;
    public String picture;
    public List<Badge> badges;

    public static class Badge {
        public String icon;
        public String level;
        public String name;
        public String status;
    }
}
