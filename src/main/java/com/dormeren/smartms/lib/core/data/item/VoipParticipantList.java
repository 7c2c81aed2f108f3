/*
 * Keeps the people in a call sorted by status: eleven PhoneItem lists and eleven String channel
 * lists, one pair per status such as invited, attending, busy or on hold. The constructors and
 * setters copy each list they are given into the object, and the getters return each list through
 * ListUtils.toArrayList. Nothing here keeps a status's participant list and its channel list the
 * same length or in the same order. The static getUpdatedList edits a caller's status list in
 * place, using the REMOVE and ADD codes declared on this class.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.ArrayList;

/**
 * Plain mutable holder with no locking, so callers that share one instance across threads must
 * synchronise it themselves.
 */
public class VoipParticipantList {

	/**
	 * Every list starts empty rather than null, so a getter called before any setter passes an
	 * empty list to ListUtils.toArrayList. The away and speaking lists are only ever filled
	 * through their own setters, because no constructor takes them.
	 */
	private ArrayList<PhoneItem> mVoipInvitedParticipant = new ArrayList<PhoneItem>(),
			mVoipAttendingParticipant = new ArrayList<PhoneItem>(), mVoipParicipantHungup = new ArrayList<PhoneItem>(),
			mVoipAwayParticipant = new ArrayList<PhoneItem>(), mVoipDeclinedParticipant = new ArrayList<PhoneItem>(),
			mVoipBusyParticipant = new ArrayList<PhoneItem>(), mVoipSpeakingParticipant = new ArrayList<PhoneItem>(),
			mVoipUnansweringParticipant = new ArrayList<PhoneItem>(),
			mVoipFeatureNotAllowedParticipant = new ArrayList<PhoneItem>(),
			mVoipOnHoldParticipant = new ArrayList<PhoneItem>(),
			mVoipAttendingForReconnectParticipant = new ArrayList<PhoneItem>();
	/**
	 * Channel strings kept per status, separate from the PhoneItem lists above; the two families
	 * are set and read independently.
	 */
	private ArrayList<String> mVoipInvitedLinkedChannel = new ArrayList<String>(),
			mVoipAttendingLinkedChannel = new ArrayList<String>(), mVoipHungupLinkedChannel = new ArrayList<String>(),
			mVoipAwayLinkedChannel = new ArrayList<String>(), mVoipDeclinedLinkedChannel = new ArrayList<String>(),
			mVoipBusyLinkedChannel = new ArrayList<String>(), mVoipSpeakingLinkedChannel = new ArrayList<String>(),
			mVoipUnansweringLinkedChannel = new ArrayList<String>(),
			mVoipFeatureNotAllowedLinkedChannel = new ArrayList<String>(),
			mVoipOnHoldLinkedChannel = new ArrayList<String>(),
			mVoipAttendingForReconnectLinkedChannel = new ArrayList<String>();
	/**
	 * Action codes for getUpdatedList: 1 removes an item and 2 adds it or moves it to the end. Any
	 * other int leaves the list as it was.
	 */
	public static final int REMOVE = 1, ADD = 2;

	/**
	 * default constructor
	 */
	public VoipParticipantList() {
	}

	/**
	 * Fills nine participant lists and nine channel lists at once; away and speaking keep their
	 * empty initial lists. Each argument goes through its setter, so each is copied, and a null
	 * argument makes the ArrayList copy constructor throw NullPointerException.
	 */
	public VoipParticipantList(ArrayList<PhoneItem> mVoipAttendingParticipant,
			ArrayList<PhoneItem> mVoipInvitedParticipant, ArrayList<PhoneItem> mVoipDeclinedParticipant,
			ArrayList<PhoneItem> mVoipBusyParticipant, ArrayList<PhoneItem> mVoipParicipantHungup,
			ArrayList<PhoneItem> mVoipUnansweringParticipant, ArrayList<PhoneItem> mVoipFeatureNotAllowedParticipant,
			ArrayList<PhoneItem> mVoipOnHoldParticipant, ArrayList<PhoneItem> mVoipAttendingForReconnectParticipant,
			ArrayList<String> mVoipAttendingLinkedChannel, ArrayList<String> mVoipInvitedLinkedChannel,
			ArrayList<String> mVoipDeclinedLinkedChannel, ArrayList<String> mVoipBusyLinkedChannel,
			ArrayList<String> mVoipHungupLinkedChannel, ArrayList<String> mVoipUnansweringLinkedChannel,
			ArrayList<String> mVoipFeatureNotAllowedLinkedChannel, ArrayList<String> mVoipOnHoldLinkedChannel,
			ArrayList<String> mVoipAttendingForReconnectLinkedChannel) {

		// Each field here is independent of the others, so the order of these setter calls does
		// not change the result.
		this.setVoipAttendingParticipant(mVoipAttendingParticipant);
		this.setVoipInvitedParticipant(mVoipInvitedParticipant);
		this.setVoipDeclinedParticipant(mVoipDeclinedParticipant);
		this.setVoipBusyParticipant(mVoipBusyParticipant);
		this.setVoipParicipantHungup(mVoipParicipantHungup);
		this.setVoipUnansweringParticipant(mVoipUnansweringParticipant);
		this.setVoipFeatureNotAllowedParticipant(mVoipFeatureNotAllowedParticipant);
		this.setVoipOnHoldParticipant(mVoipOnHoldParticipant);
		this.setVoipAttendingForReconnectParticipant(mVoipAttendingForReconnectParticipant);
		// Channel lists follow the same copying path as the participant lists, so the caller's
		// lists stay separate from this object's lists.
		this.setVoipAttendingLinkedChannel(mVoipAttendingLinkedChannel);
		this.setVoipInvitedLinkedChannel(mVoipInvitedLinkedChannel);
		this.setVoipDeclinedLinkedChannel(mVoipDeclinedLinkedChannel);
		this.setVoipBusyLinkedChannel(mVoipBusyLinkedChannel);
		this.setVoipHungupLinkedChannel(mVoipHungupLinkedChannel);
		this.setVoipUnansweringLinkedChannel(mVoipUnansweringLinkedChannel);
		this.setVoipFeatureNotAllowedLinkedChannel(mVoipFeatureNotAllowedLinkedChannel);
		this.setVoipOnHoldLinkedChannel(mVoipOnHoldLinkedChannel);
		this.setVoipAttendingForReconnectLinkedChannel(mVoipAttendingForReconnectLinkedChannel);
	}

	/**
	 * Participant-only form: all channel lists, plus the away and speaking participant lists, keep
	 * their empty initial values.
	 */
	public VoipParticipantList(ArrayList<PhoneItem> mVoipAttendingParticipant,
			ArrayList<PhoneItem> mVoipInvitedParticipant, ArrayList<PhoneItem> mVoipDeclinedParticipant,
			ArrayList<PhoneItem> mVoipBusyParticipant, ArrayList<PhoneItem> mVoipParicipantHungup,
			ArrayList<PhoneItem> mVoipUnansweringParticipant, ArrayList<PhoneItem> mVoipFeatureNotAllowedParticipant,
			ArrayList<PhoneItem> mVoipOnHoldParticipant, ArrayList<PhoneItem> mVoipAttendingForReconnectParticipant) {

		// A null list here throws from the copying setter, and that stops the constructor part
		// way.
		this.setVoipAttendingParticipant(mVoipAttendingParticipant);
		this.setVoipInvitedParticipant(mVoipInvitedParticipant);
		this.setVoipDeclinedParticipant(mVoipDeclinedParticipant);
		this.setVoipBusyParticipant(mVoipBusyParticipant);
		this.setVoipParicipantHungup(mVoipParicipantHungup);
		this.setVoipUnansweringParticipant(mVoipUnansweringParticipant);
		this.setVoipFeatureNotAllowedParticipant(mVoipFeatureNotAllowedParticipant);
		this.setVoipOnHoldParticipant(mVoipOnHoldParticipant);
		this.setVoipAttendingForReconnectParticipant(mVoipAttendingForReconnectParticipant);
	}

	/**
	 * @return the mVoipAttendingForReconnectLinkedChannel
	 */
	public ArrayList<String> getVoipAttendingForReconnectLinkedChannel() {
		// The caller gets whatever ListUtils.toArrayList builds from the stored list; this class
		// adds no check of its own.
		return ListUtils.toArrayList(mVoipAttendingForReconnectLinkedChannel);
	}

	/**
	 * @return the mVoipAttendingForReconnectParticipant
	 */
	public ArrayList<PhoneItem> getVoipAttendingForReconnectParticipant() {
		return ListUtils.toArrayList(mVoipAttendingForReconnectParticipant);
	}

	/**
	 * @return the mVoipAttendingLinkedChannel
	 */
	public ArrayList<String> getVoipAttendingLinkedChannel() {
		return ListUtils.toArrayList(mVoipAttendingLinkedChannel);
	}

	/**
	 * @return the mVoipAttendingParticipant
	 */
	public ArrayList<PhoneItem> getVoipAttendingParticipant() {
		return ListUtils.toArrayList(mVoipAttendingParticipant);
	}

	/**
	 * @return the mVoipAwayLinkedChannel
	 */
	public ArrayList<String> getVoipAwayLinkedChannel() {
		// Stays empty unless setVoipAwayLinkedChannel has been called, because neither constructor
		// assigns it.
		return ListUtils.toArrayList(mVoipAwayLinkedChannel);
	}

	/**
	 * @return the mVoipAwayParticipant
	 */
	public ArrayList<PhoneItem> getVoipAwayParticipant() {
		// Stays empty unless setVoipAwayParticipant has been called, because neither constructor
		// assigns it.
		return ListUtils.toArrayList(mVoipAwayParticipant);
	}

	/**
	 * @return the mVoipBusyLinkedChannel
	 */
	public ArrayList<String> getVoipBusyLinkedChannel() {
		return ListUtils.toArrayList(mVoipBusyLinkedChannel);
	}

	/**
	 * @return the mVoipBusyParticipant
	 */
	public ArrayList<PhoneItem> getVoipBusyParticipant() {
		return ListUtils.toArrayList(mVoipBusyParticipant);
	}

	/**
	 * @return the mVoipDeclinedLinkedChannel
	 */
	public ArrayList<String> getVoipDeclinedLinkedChannel() {
		return ListUtils.toArrayList(mVoipDeclinedLinkedChannel);
	}

	/**
	 * @return the mVoipDeclinedParticipant
	 */
	public ArrayList<PhoneItem> getVoipDeclinedParticipant() {
		return ListUtils.toArrayList(mVoipDeclinedParticipant);
	}

	/**
	 * @return the mVoipFeatureNotAllowedLinkedChannel
	 */
	public ArrayList<String> getVoipFeatureNotAllowedLinkedChannel() {
		return ListUtils.toArrayList(mVoipFeatureNotAllowedLinkedChannel);
	}

	/**
	 * @return the mVoipFeatureNotAllowedParticipant
	 */
	public ArrayList<PhoneItem> getVoipFeatureNotAllowedParticipant() {
		return ListUtils.toArrayList(mVoipFeatureNotAllowedParticipant);
	}

	/**
	 * @return the mVoipHungupLinkedChannel
	 */
	public ArrayList<String> getVoipHungupLinkedChannel() {
		return ListUtils.toArrayList(mVoipHungupLinkedChannel);
	}

	/**
	 * @return the mVoipInvitedLinkedChannel
	 */
	public ArrayList<String> getVoipInvitedLinkedChannel() {
		return ListUtils.toArrayList(mVoipInvitedLinkedChannel);
	}

	/**
	 * @return the mVoipInvitedParticipant
	 */
	public ArrayList<PhoneItem> getVoipInvitedParticipant() {
		return ListUtils.toArrayList(mVoipInvitedParticipant);
	}

	/**
	 * @return the mVoipOnHoldLinkedChannel
	 */
	public ArrayList<String> getVoipOnHoldLinkedChannel() {
		return ListUtils.toArrayList(mVoipOnHoldLinkedChannel);
	}

	/**
	 * @return the mVoipOnHoldParticipant
	 */
	public ArrayList<PhoneItem> getVoipOnHoldParticipant() {
		return ListUtils.toArrayList(mVoipOnHoldParticipant);
	}

	/**
	 * @return the mVoipParicipantHungup
	 */
	public ArrayList<PhoneItem> getVoipParicipantHungup() {
		return ListUtils.toArrayList(mVoipParicipantHungup);
	}

	/**
	 * @return the mVoipSpeakingLinkedChannel
	 */
	public ArrayList<String> getVoipSpeakingLinkedChannel() {
		// Only setVoipSpeakingLinkedChannel fills this list; both constructors leave it empty.
		return ListUtils.toArrayList(mVoipSpeakingLinkedChannel);
	}

	/**
	 * @return the mVoipSpeakingParticipant
	 */
	public ArrayList<PhoneItem> getVoipSpeakingParticipant() {
		// Only setVoipSpeakingParticipant fills this list; both constructors leave it empty.
		return ListUtils.toArrayList(mVoipSpeakingParticipant);
	}

	/**
	 * @return the mVoipUnansweringLinkedChannel
	 */
	public ArrayList<String> getVoipUnansweringLinkedChannel() {
		return ListUtils.toArrayList(mVoipUnansweringLinkedChannel);
	}

	/**
	 * @return the mVoipUnansweringParticipant
	 */
	public ArrayList<PhoneItem> getVoipUnansweringParticipant() {
		return ListUtils.toArrayList(mVoipUnansweringParticipant);
	}

	/**
	 * @param mVoipAttendingForReconnectLinkedChannel:
	 *            the mVoipAttendingForReconnectLinkedChannel to set
	 */
	public void setVoipAttendingForReconnectLinkedChannel(ArrayList<String> mVoipAttendingForReconnectLinkedChannel) {
		// Copies the argument into a new ArrayList, so later adds or removes on the caller's list
		// do not reach this object. The copy is shallow: the String elements are shared. Passing
		// null throws NullPointerException.
		this.mVoipAttendingForReconnectLinkedChannel = new ArrayList<String>(
				mVoipAttendingForReconnectLinkedChannel);
	}

	/**
	 * @param mVoipAttendingForReconnectParticipant:
	 *            the mVoipAttendingForReconnectParticipant to set
	 */
	public void setVoipAttendingForReconnectParticipant(ArrayList<PhoneItem> mVoipAttendingForReconnectParticipant) {
		// Shallow copy: the new list holds the same PhoneItem objects, so changes made inside an
		// item are seen through both lists.
		this.mVoipAttendingForReconnectParticipant = new ArrayList<PhoneItem>(mVoipAttendingForReconnectParticipant);
	}

	/**
	 * @param mVoipAttendingLinkedChannel:
	 *            the mVoipAttendingLinkedChannel to set
	 */
	public void setVoipAttendingLinkedChannel(ArrayList<String> mVoipAttendingLinkedChannel) {
		this.mVoipAttendingLinkedChannel = new ArrayList<String>(mVoipAttendingLinkedChannel);
	}

	/**
	 * @param mVoipAttendingParticipant:
	 *            the mVoipAttendingParticipant to set
	 */
	public void setVoipAttendingParticipant(ArrayList<PhoneItem> mVoipAttendingParticipant) {
		this.mVoipAttendingParticipant = new ArrayList<PhoneItem>(mVoipAttendingParticipant);
	}

	/**
	 * @param mVoipAwayLinkedChannel:
	 *            the mVoipAwayLinkedChannel to set
	 */
	public void setVoipAwayLinkedChannel(ArrayList<String> mVoipAwayLinkedChannel) {
		// Same copying rule as the other setters: a new list, with the String elements shared.
		this.mVoipAwayLinkedChannel = new ArrayList<String>(mVoipAwayLinkedChannel);
	}

	/**
	 * @param mVoipAwayParticipant:
	 *            the mVoipAwayParticipant to set
	 */
	public void setVoipAwayParticipant(ArrayList<PhoneItem> mVoipAwayParticipant) {
		// Only way to fill the away participant list, since neither constructor assigns it.
		this.mVoipAwayParticipant = new ArrayList<PhoneItem>(mVoipAwayParticipant);
	}

	/**
	 * @param mVoipBusyLinkedChannel:
	 *            the mVoipBusyLinkedChannel to set
	 */
	public void setVoipBusyLinkedChannel(ArrayList<String> mVoipBusyLinkedChannel) {
		this.mVoipBusyLinkedChannel = new ArrayList<String>(mVoipBusyLinkedChannel);
	}

	/**
	 * @param mVoipBusyParticipant:
	 *            the mVoipBusyParticipant to set
	 */
	public void setVoipBusyParticipant(ArrayList<PhoneItem> mVoipBusyParticipant) {
		this.mVoipBusyParticipant = new ArrayList<PhoneItem>(mVoipBusyParticipant);
	}

	/**
	 * @param mVoipDeclinedLinkedChannel:
	 *            the mVoipDeclinedLinkedChannel to set
	 */
	public void setVoipDeclinedLinkedChannel(ArrayList<String> mVoipDeclinedLinkedChannel) {
		this.mVoipDeclinedLinkedChannel = new ArrayList<String>(mVoipDeclinedLinkedChannel);
	}

	/**
	 * @param mVoipDeclinedParticipant:
	 *            the mVoipDeclinedParticipant to set
	 */
	public void setVoipDeclinedParticipant(ArrayList<PhoneItem> mVoipDeclinedParticipant) {
		this.mVoipDeclinedParticipant = new ArrayList<PhoneItem>(mVoipDeclinedParticipant);
	}

	/**
	 * @param mVoipFeatureNotAllowedLinkedChannel:
	 *            the mVoipFeatureNotAllowedLinkedChannel to set
	 */
	public void setVoipFeatureNotAllowedLinkedChannel(ArrayList<String> mVoipFeatureNotAllowedLinkedChannel) {
		this.mVoipFeatureNotAllowedLinkedChannel = new ArrayList<String>(mVoipFeatureNotAllowedLinkedChannel);
	}

	/**
	 * @param mVoipFeatureNotAllowedParticipant:
	 *            the mVoipFeatureNotAllowedParticipant to set
	 */
	public void setVoipFeatureNotAllowedParticipant(ArrayList<PhoneItem> mVoipFeatureNotAllowedParticipant) {
		this.mVoipFeatureNotAllowedParticipant = new ArrayList<PhoneItem>(mVoipFeatureNotAllowedParticipant);
	}

	/**
	 * @param mVoipHungupLinkedChannel:
	 *            the mVoipHungupLinkedChannel to set
	 */
	public void setVoipHungupLinkedChannel(ArrayList<String> mVoipHungupLinkedChannel) {
		this.mVoipHungupLinkedChannel = new ArrayList<String>(mVoipHungupLinkedChannel);
	}

	/**
	 * @param mVoipInvitedLinkedChannel:
	 *            the mVoipInvitedLinkedChannel to set
	 */
	public void setVoipInvitedLinkedChannel(ArrayList<String> mVoipInvitedLinkedChannel) {
		this.mVoipInvitedLinkedChannel = new ArrayList<String>(mVoipInvitedLinkedChannel);
	}

	/**
	 * @param mVoipInvitedParticipant:
	 *            the mVoipInvitedParticipant to set
	 */
	public void setVoipInvitedParticipant(ArrayList<PhoneItem> mVoipInvitedParticipant) {
		this.mVoipInvitedParticipant = new ArrayList<PhoneItem>(mVoipInvitedParticipant);
	}

	/**
	 * @param mVoipOnHoldLinkedChannel
	 *            :
	 *            the mVoipOnHoldLinkedChannel to set
	 */
	public void setVoipOnHoldLinkedChannel(ArrayList<String> mVoipOnHoldLinkedChannel) {
		this.mVoipOnHoldLinkedChannel = new ArrayList<String>(mVoipOnHoldLinkedChannel);
	}

	/**
	 * @param mVoipOnHoldParticipant:
	 *            the mVoipOnHoldParticipant to set
	 */
	public void setVoipOnHoldParticipant(ArrayList<PhoneItem> mVoipOnHoldParticipant) {
		this.mVoipOnHoldParticipant = new ArrayList<PhoneItem>(mVoipOnHoldParticipant);
	}

	/**
	 * @param mVoipParicipantHungup:
	 *            the mVoipParicipantHungup to set
	 */
	public void setVoipParicipantHungup(ArrayList<PhoneItem> mVoipParicipantHungup) {
		this.mVoipParicipantHungup = new ArrayList<PhoneItem>(mVoipParicipantHungup);
	}

	/**
	 * @param mVoipSpeakingLinkedChannel:
	 *            the mVoipSpeakingLinkedChannel to set
	 */
	public void setVoipSpeakingLinkedChannel(ArrayList<String> mVoipSpeakingLinkedChannel) {
		// Only way to fill the speaking channel list, since neither constructor assigns it.
		this.mVoipSpeakingLinkedChannel = new ArrayList<String>(mVoipSpeakingLinkedChannel);
	}

	/**
	 * @param mVoipSpeakingParticipant:
	 *            the mVoipSpeakingParticipant to set
	 */
	public void setVoipSpeakingParticipant(ArrayList<PhoneItem> mVoipSpeakingParticipant) {
		// Only way to fill the speaking participant list, since neither constructor assigns it.
		this.mVoipSpeakingParticipant = new ArrayList<PhoneItem>(mVoipSpeakingParticipant);
	}

	/**
	 * @param mVoipUnansweringLinkedChannel:
	 *            the mVoipUnansweringLinkedChannel to set
	 */
	public void setVoipUnansweringLinkedChannel(ArrayList<String> mVoipUnansweringLinkedChannel) {
		this.mVoipUnansweringLinkedChannel = new ArrayList<String>(mVoipUnansweringLinkedChannel);
	}

	/**
	 * @param mVoipUnansweringParticipant:
	 *            the mVoipUnansweringParticipant to set
	 */
	public void setVoipUnansweringParticipant(ArrayList<PhoneItem> mVoipUnansweringParticipant) {
		this.mVoipUnansweringParticipant = new ArrayList<PhoneItem>(mVoipUnansweringParticipant);
	}

	/**
	 * Get the updated status list after add or remove state a particular phone
	 * item
	 *
	 * @param inputList:         the state list
	 * @param newPhoneConvertor: the new phone item
	 * @param action:            add it (ADD) or remove it (REMOVE)
	 */
	public static ArrayList<PhoneItem> getUpdatedList(ArrayList<PhoneItem> inputList, PhoneItem newPhoneConvertor,
													  int action) {
		// Changes inputList itself and returns that same reference, so the caller's list is
		// already updated whether or not the return value is used. A null inputList throws
		// NullPointerException on the first list call. Items match by PhoneItem.equals.
		switch (action) {
			case REMOVE:
				// ArrayList.remove drops only the first matching item. For example [A, B, B] with
				// REMOVE B becomes [A, B], and an item that is not in the list leaves the list
				// unchanged.
				inputList.remove(newPhoneConvertor);
				return inputList;
			// ADD puts the item at the end whether or not it was already there. For example [A, B,
			// C] with ADD D becomes [A, B, C, D], and [A, B, C] with ADD B becomes [A, C, B].
			case ADD:
				if (!inputList.contains(newPhoneConvertor))
					inputList.add(newPhoneConvertor);
				else {
					// A present item is removed first and added again, so a repeated add never
					// leaves a second copy from this call. The list keeps its length and the item
					// moves to the end. If the list already held two copies of B, [B, A, B]
					// becomes [A, B, B].
					if (inputList.remove(newPhoneConvertor))
						inputList.add(newPhoneConvertor);
				}

				return inputList;
			// An unknown action code falls through to the final return and leaves the list
			// unchanged.
			default:
				break;
		}
		return inputList;
	}

}
