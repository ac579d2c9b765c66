/*
 * Describes a read-only filter as a mode plus a set of strings. The strings are kept only for
 * ONLY_SPECIFIED and ALL_EXCEPT_SPECIFIED; ALL and NONE always get an empty set.
 */
package com.miremex.database.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FilterData {
  
  public enum Type {
    ALL, NONE, ONLY_SPECIFIED, ALL_EXCEPT_SPECIFIED
  }
  
  private final Type type;
  private final Set<String> values;
  
  public FilterData(Type type, String... specifiedValues) {
    this.type = type;
    
    // A null type makes this switch throw NullPointerException, so no filter is built.
    switch (type) {
    case ONLY_SPECIFIED:
    case ALL_EXCEPT_SPECIFIED:
      // LinkedHashSet drops duplicates but keeps first-seen order, so "a","b","a" gives [a, b].
      // The wrapper stops callers from changing the set.
      values = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(specifiedValues)));
      break;
    default:
      values = Collections.emptySet();
    }
  }
  
  public Type getType() {
    return type;
  }
  
  public Set<String> getValues() {
    return values;
  }

}
