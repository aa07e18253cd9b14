package com.example.ui.viewmodel

import com.example.data.model.Lecture

internal class LiveStatusToggle(private val lecture: Lecture, private val isLive: Boolean, private val viewModel: EScienceViewModel) {
    suspend operator fun invoke() {
        // Going live overwrites scheduledTime with a marker; ending keeps the stored value, so the
        // earlier time is not brought back.
        val updatedLecture = lecture.copy(
            isLive = isLive,
            scheduledTime = if (isLive) "🔴 Live Now" else lecture.scheduledTime
        )
        viewModel.repository.updateLecture(updatedLecture)
        viewModel._actionFeedbackMessage.value = if (isLive) "Class '${lecture.title}' is now LIVE!" else "Live stream ended for '${lecture.title}'."
        viewModel.refreshFromRemoteServer()
    }
}
