package com.tv.data;

import java.util.ArrayList;

/**
 * Grading details of a video: its content labels and the age groups it suits.
 */
public class Details {
    public ArrayList<String> content_label;
    public ArrayList<String> agegroup;
}
