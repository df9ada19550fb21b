package com.vallenia.photomontage;

/** SKELETON: a screen of the app, implemented by its issue's work. */
public class TextActivity extends AdHostActivity {
}
