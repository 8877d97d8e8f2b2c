package com.google.android.exoplayer2.ui.wordslist;

import android.widget.SectionIndexer;

import com.google.android.exoplayer2.bean.FanyiResult;

import java.util.Arrays;
import java.util.List;

/**
 * Maps list positions to the sections '#' and 'A' to 'Z' by the first letter of each query; items
 * must already be sorted by section for the lookups to hold.
 */
public final class WordsIndexer implements SectionIndexer {
  private static String hashSection = "#";
  private static String[] sectionLabels = {hashSection, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
      "S", "T", "U", "V", "W", "X", "Y", "Z"};
  private static int otherIndex = 0;
  private int itemCount;
  private int[] sectionStarts;

  public static String getSectionLetter(String name){
    int indx = getSectionIndex(name);
    return sectionLabels[indx];
  }
  /**
   * Null, blank or non-letter names, digits included, go to '#' at index 0; lowercase letters
   * match after upper-casing.
   */
  private static int getSectionIndex(String name) {
    if (name == null) {
      return otherIndex;
    }
    name = name.trim();
    if (name.length() == 0) {
      return otherIndex;
    }
    name = String.valueOf(name.charAt(0)).toUpperCase();
    int len = sectionLabels.length;
    for (int i = 0; i < len; i++) {
      if (sectionLabels[i].equals(name)) {
        return i;
      }
    }
    return otherIndex;
  }

  public WordsIndexer(List<FanyiResult> items) {
    itemCount = items.size();
    buildIndex(items);
  }

  private void buildIndex(List<FanyiResult> items) {
    /*
     * first, let's see where the actual section breaks are.
     */
    int length = sectionLabels.length;
    sectionStarts = new int[length];
    Arrays.fill(sectionStarts, -1);
    int i = 0;
    for (FanyiResult f : items) {
      int si = getSectionIndex(f.query);
      // Only the first position of each section is recorded.
      if (sectionStarts[si] == -1) {
        sectionStarts[si] = i;
      }
      i++;
    }
    /*
     * now we fill in the section starts where the items were missing
     */
    int last = -1;
    // Empty sections take the start of the nearest non-empty section before them. For example,
    // with starts [0,-1,3], B becomes 0; leading empty sections stay -1.
    for (i = 0; i < length; i++) {
      if (sectionStarts[i] == -1) {
        sectionStarts[i] = last;
      }
      last = sectionStarts[i];
    }
  }

  public int getPositionForSection(int sectionIndex) {
    if (sectionIndex < 0 || sectionIndex >= sectionLabels.length) {
      return -1;
    }
    return sectionStarts[sectionIndex];
  }

  public int getSectionForPosition(int position) {
    if (position < 0 || position >= itemCount) {
      return -1;
    }
    // binarySearch needs sectionStarts sorted, which holds when items are grouped in label order.
    int index = Arrays.binarySearch(sectionStarts, position);
    /*
     * Array.binarySearch() returns the position of the search element if it is contained in the
     * array or '-insertionPoint - 1' if the element is not present. The insertionPoint is defined
     * as the point at which the key would be inserted into the array. We have to do a little dance
     * with the numbers here...
     */
    int section = index < 0 ? -index - 2 : index;
    // An empty section shares the start of the one before it, which is the section that holds
    // the row.
    while (section > 0 && sectionStarts[section - 1] == sectionStarts[section]) {
      section--;
    }
    return section;
  }

  public boolean isSectionStart(int position) {
    return Arrays.binarySearch(sectionStarts, position) >= 0;
  }

  public Object[] getSections() {
    return sectionLabels;
  }

}
