package app.options

/** An entry of the process list's option lists: a filter ([app.filter.FilterSet]) or a sort order ([app.filter.SortOption]). */
abstract class ListOption
