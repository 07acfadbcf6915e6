/*
 * Calls the activity's openDrawer when the menu button of the persistent search box is tapped.
 */
package com.garrivia.japaneserecipes.Activities;

import com.quinny898.library.persistentsearch.SearchBox;

class SearchMenuListener implements SearchBox.MenuListener {

  final MainActivity activity;

  SearchMenuListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMenuClick() {
    activity.openDrawer();
  }
}
