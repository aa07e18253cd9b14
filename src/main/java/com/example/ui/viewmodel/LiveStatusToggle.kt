package com.example.ui.viewmodel

import com.example.data.model.Lecture

internal class LiveStatusToggle(private val lecture: Lecture, private val isLive: Boolean, private val viewModel: EScienceViewModel) {
    suspend operator fun invoke() {
        // Only the live flag changes: scheduledTime keeps the class's own time while it is live and
        // after it ends.
        val updatedLecture = lecture.copy(
            isLive = isLive
        )
        viewModel.repository.updateLecture(updatedLecture)
        viewModel._actionFeedbackMessage.value = if (isLive) "Class '${lecture.title}' is now LIVE!" else "Live stream ended for '${lecture.title}'."
        viewModel.refreshFromRemoteServer()
    }
}
