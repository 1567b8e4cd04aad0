package com.futuremind.recyclerviewfastscroll;

/** Small replacement for FutureMind's SectionTitleProvider: the adapter names the section of a row. */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
