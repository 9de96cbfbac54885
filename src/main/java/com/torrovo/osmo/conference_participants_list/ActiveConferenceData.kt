package com.torrovo.osmo.conference_participants_list

import com.fennora.osmo.restservice.itemdata.DataParticipant

/**
 * Class to maintain data about the active conference
 */
data class ActiveConferenceData(
  /// The list of participants in the conference.
  var participantsList: List<DataParticipant> = listOf(),

  /// The list of filters for the participant list.
  var filtersList: List<String> = listOf(),

  /// The number of active participants in the conference.
  var currentActiveParticipants: Int = 0,

  /// The number of inactive participants in the conference.
  var currentInactiveParticipants: Int = 0,

  /// The total number of moderators in the conference.
  var moderators: Int = 0,

  /// The total number guests in the conference.
  var guests: Int = 0,

  /// The total number of phone participants in the conference.
  var phones: Int = 0
)
