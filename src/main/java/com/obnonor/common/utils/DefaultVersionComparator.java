package com.obnonor.common.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * An implementation of <code>Comparator</code> that allows for sorting a list
 * of version numbers into ascending order.
 *
 * This class assumes that version numbers are numeric values separated by a
 * common separator character (by default, "."). A <code>VersionFormatException</code>
 * will be thrown if non-numeric data is encountered in the version numbers.
 *
 */

public class DefaultVersionComparator<T> implements Comparator<T> {

    /**
     * Provides an ascending sort based on a version number of the general form:
     * <code>majorVersion.subVersion1.subVersion2...</code>.
     *
     * The general rules are:
     *  <ol>
     *    <li>This will work with any number of subversions.</li>
     *    <li>If the shared parts are equal and the instances do not have the same number of subversions, the shorter version is considered to be lesser.</li>
     *    <li>Any change to a shared (common ancestor) version takes precedence (e.g. 2.2 > 2.1.1.2 > 2.1.1.1 > 2.1.1).</li>
     *    <li>Any version with a smaller major version number is less than a larger major version number (e.g. 3.8.5 > 3.4.5).</li>
     *  </ol>
     *
     * @param version1 the first version
     * @param version2 the version to compare to the first
     * @return a negative value if version1 < version2, 0 if version1 equals version2,
     *          a positive value if version1 > version2.
     * @throws VersionFormatException if either version parameter is not properly formatted.
     */
    public final int compare(Object version1, Object version2) throws VersionFormatException {
        // Both arguments must be Strings; anything else fails the cast with ClassCastException.
        Comparable[] version1Array = parse((String) version1);
        Comparable[] version2Array = parse((String) version2);

        // compare the shared versions between the version numbers first.
        for (int i = 0; i < version1Array.length && i < version2Array.length; i++) {
          // The first part compares as an integer; later parts compare as whole numbers.
          int difference = version1Array[i].compareTo(version2Array[i]);
          if (difference != 0) return difference;
          // loop continues only when two versions are equal
        }

        // version numbers shared by both are equal, check for different lengths
        if (version1Array.length > version2Array.length) return 1;
        else if (version1Array.length < version2Array.length) return -1;

        // version numbers are completely equal, return equal
        return 0;
    }

    protected String getSeparators() {
      return ".";
    }
    
    /**
     * Later parts become whole numbers, so "1.10" compares greater than "1.5" (10 > 5), while
     * "1.05" equals "1.5".
     */
    protected Comparable<?> parse(String version, String part, int partVersion) throws VersionFormatException {
        try {
          if (partVersion == 0) {
            return new Integer(part);
          } else {
            // A non-numeric part such as "b" makes the BigInteger throw, which is rethrown as
            // VersionFormatException.
            return new BigInteger(part);
          }
        } catch (NumberFormatException nfe) {
            throw new VersionFormatException(this, version);
        }
    }
    
    private Comparable<?>[] parse(String version) {
      // convert the version numbers into Comparable arrays for comparison
      ArrayList<String> arrayList = new ArrayList<String>();

      // split the version into its tokens
      StringTokenizer tokenizer = new StringTokenizer(version, getSeparators());
      // StringTokenizer drops empty tokens, so "1..2" parses like "1.2", and an empty string gives
      // no parts and compares equal to another empty version.
      while (tokenizer.hasMoreTokens()) {
        arrayList.add(tokenizer.nextToken());
      }
      
      // Create an Integer for the first position and a BigInteger for each later position.
      Comparable<?>[] comparable = new Comparable[arrayList.size()];
      for (int versionPartCount = 0, size = arrayList.size(); versionPartCount < size; versionPartCount++) {
        comparable[versionPartCount] = parse(version, arrayList.get(versionPartCount), versionPartCount);
      }
      
      return comparable;
    }
    
    
}
