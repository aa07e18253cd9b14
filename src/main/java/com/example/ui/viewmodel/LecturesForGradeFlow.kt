/*
 * Re-emits the repository's lecture lists for the pair's grade into the collector; a null class
 * type is queried as "All".
 */
package com.example.ui.viewmodel

import com.example.data.model.Lecture
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class LecturesForGradeFlow(private val viewModel: EScienceViewModel) {
    suspend operator fun invoke(collector: FlowCollector<List<Lecture>>, pair: Pair<Int, String?>) {
        collector.emitAll(viewModel.repository.getLecturesForGrade(pair.first, pair.second ?: "All"))
    }
}
