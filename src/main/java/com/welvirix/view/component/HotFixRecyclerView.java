/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.welvirix.view.component;

public class HotFixRecyclerView {
}
