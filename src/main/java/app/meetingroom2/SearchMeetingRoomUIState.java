/*
 * Immutable value that records whether the meeting-room search is shown. Equality and hash depend
 * only on that flag, so a StateFlow treats two instances with the same flag as equal and emits no
 * update.
 */
package app.meetingroom2;

public final class SearchMeetingRoomUIState {
    public final boolean searchIsShown;

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SearchMeetingRoomUIState) && this.searchIsShown == ((SearchMeetingRoomUIState) obj).searchIsShown;
    }

    public int hashCode() {
        return Boolean.hashCode(this.searchIsShown);
    }

    public String toString() {
        return "SearchMeetingRoomUIState(searchIsShown=" + this.searchIsShown + ")";
    }

    public SearchMeetingRoomUIState(boolean searchIsShown) {
        this.searchIsShown = searchIsShown;
    }

}
