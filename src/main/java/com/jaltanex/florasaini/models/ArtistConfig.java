package com.jaltanex.florasaini.models;

import java.util.ArrayList;
import java.util.List;

/** The artist's settings loaded with the session. */
public class ArtistConfig {
    public Wardrobe wardrobe;
    public List<Artist_languages> artist_languages;
    public PrivateVideoCall private_video_call;
    public String terms_url;
    public String faq_url;

    public static class Wardrobe {
        public String delivery_note;
        public String intro_video_url;
    }

    public static class PrivateVideoCall {
        public ArrayList<Ratecard> ratecard;

        /** A bookable call length and its price in coins; selected is the screen's choice. */
        public static class Ratecard {
            public String label;
            public int duration;
            public int coins;
            public boolean selected;
        }
    }
}
