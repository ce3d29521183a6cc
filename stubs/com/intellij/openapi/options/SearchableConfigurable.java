// Stand-in for the host platform: com.intellij.openapi.options.SearchableConfigurable.
package com.intellij.openapi.options;

/** A page that the settings search and selection find by id. */
public interface SearchableConfigurable extends Configurable {
  String getId();
}
