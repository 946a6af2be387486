/*
 * Forwards each user-details result unchanged to the wrapped downstream collector, with no
 * filtering, mapping or logging in between.
 */
package tv.velvatra.lib.repository

import kotlinx.coroutines.flow.FlowCollector
import tv.velvatra.stream.firebase.api.ResultItem

internal class GetUserDetailsCollector(
    private val downstream: FlowCollector<ResultItem<AuthRepository.UserDetailsObject>>
) : FlowCollector<ResultItem<AuthRepository.UserDetailsObject>> {
    override suspend fun emit(value: ResultItem<AuthRepository.UserDetailsObject>) {
        downstream.emit(value)
    }
}
