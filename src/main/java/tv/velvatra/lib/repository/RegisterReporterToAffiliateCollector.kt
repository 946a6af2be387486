/*
 * Collects the result of registering the reporter with an affiliate and acts only on its outcome,
 * emitting nothing onward. A failure logs its error message, and network errors and loading are
 * ignored. A success logs the affiliate name and then notifies the repository through
 * onRegistrationReporterToAffiliateSuccess.
 */
package tv.velvatra.lib.repository

import kotlinx.coroutines.flow.FlowCollector
import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

internal class RegisterReporterToAffiliateCollector(
    private val repository: AuthRepository
) : FlowCollector<ResultItem<Affiliate>> {

    override suspend fun emit(value: ResultItem<Affiliate>) {
        when(value){
            is ResultItem.Failure -> {
                SnappLog.log("AuthRepository: registerReporterToAffiliate-> ResultItem.Failure -> " +
                        "error: ${value.errorMessage}")
            }

            is ResultItem.NetworkError -> Unit

            is ResultItem.Loading -> Unit

            is ResultItem.Success -> {
                // When data is null, the safe call makes the name log as "null".
                SnappLog.log("AuthRepository: registerReporterToAffiliate-> ResultItem.Success -> " +
                        "affiliate: ${value.data?.name}")
                repository.onRegistrationReporterToAffiliateSuccess()
            }
        }
    }
}
