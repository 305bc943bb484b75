/*
 * Holds a title and an ordered list of TutorialStep entries.
 */
package com.prilaren.instories.configmodel;

import java.util.List;

public class Tutorial {

    public String title;

    public List<TutorialStep> steps;

}
