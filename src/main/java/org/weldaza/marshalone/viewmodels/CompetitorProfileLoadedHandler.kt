/*
 * Applies a loaded competitor profile to the shared RegistrationViewModel. It first stores cUid
 * and the profile, then branches on mRegistrationAction. For ADD_COMPETITOR_TO_RACE and
 * ADD_CREW_MEMBER, a non-empty cUid posts a navigation action and an empty one posts
 * LoadCompetitorSuccess. For IMPORT_FROM_FILE, it fills blank profile fields from mImportedData
 * and then posts both registration and competitor success. Any other action only updates the
 * stored fields.
 */
package org.weldaza.marshalone.viewmodels

import java.util.UUID

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.enums.RegistrationAction
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState
import org.weldaza.utils.fromDefaultDateFormatStringToLocaleDate

internal class CompetitorProfileLoadedHandler(private val viewModel: RegistrationViewModel, private val cUid: String) :
    (CompetitorProfile) -> Unit {

    override fun invoke(competitorProfile: CompetitorProfile) {
        // save data to viewModel object
        viewModel.mCUid = cUid
        // These fields are stored before branching. If IMPORT_FROM_FILE has no mImportedData, the
        // final post there still sends this profile unchanged.
        viewModel.mCompetitorProfile = competitorProfile

        // announce result
        when (viewModel.mRegistrationAction) {
            RegistrationAction.ADD_COMPETITOR_TO_RACE -> {
                if (cUid.isNotEmpty())
                    viewModel.navigationAction.postValue(RegistrationProfileNavigationAction.ADD_EXISTING_COMPETITOR_TO_RACE)
                else
                    viewModel.competitorLoadState.postValue(CompetitorLoadState.LoadCompetitorSuccess(competitorProfile))
            }

            RegistrationAction.ADD_CREW_MEMBER -> {
                if (cUid.isNotEmpty()) {
                    // Only this path sets mIsCompetitorChanged, and only when cUid is non-empty.
                    viewModel.mIsCompetitorChanged = true
                    viewModel.navigationAction.postValue(RegistrationProfileNavigationAction.COMPETITOR_SAVED)
                } else
                    viewModel.competitorLoadState.postValue(CompetitorLoadState.LoadCompetitorSuccess(competitorProfile))
            }

            RegistrationAction.IMPORT_FROM_FILE -> {
                val registrationData = viewModel.mImportedData
                if (registrationData != null) {
                    // A null mLocalDateFormat is passed as an empty format. If the parse or its
                    // year comes back null, birthYear is an empty string, which fills nothing
                    // useful below.
                    val birthYear = registrationData.birthDate.fromDefaultDateFormatStringToLocaleDate(
                        viewModel.mLocalDateFormat ?: ""
                    )?.year?.toString()
                        ?: ""
                    var gender = Gender.UNDEFINED
                    try {
                        // Gender.valueOf needs an exact, case-sensitive constant name. Any
                        // mismatch throws, and the catch keeps UNDEFINED.
                        gender = Gender.valueOf(registrationData.gender)
                    } catch (e: Exception) {
                        gender = Gender.UNDEFINED
                    }
                    // Loaded values win, and imported ones fill only empty strings. For example, a
                    // loaded name "" with an imported "Ann" gives "Ann", while a loaded phone
                    // "123" stays "123". An empty cUid gets a new random UUID. Gender is taken
                    // from the import only when the loaded one is UNDEFINED.
                    viewModel.mCompetitorProfile = competitorProfile.copy(
                        cUid = competitorProfile.cUid.ifEmpty { UUID.randomUUID().toString() },
                        name = competitorProfile.name.ifEmpty { registrationData.name },
                        phone = competitorProfile.phone.ifEmpty { registrationData.phone },
                        birthYear = competitorProfile.birthYear.ifEmpty { birthYear },
                        city = competitorProfile.city.ifEmpty { registrationData.city },
                        team = competitorProfile.team.ifEmpty { registrationData.team },
                        birthDate = competitorProfile.birthDate.ifEmpty {
                            // Stores the parsed date's toString form, or an empty string when
                            // parsing yields null.
                            registrationData.birthDate.fromDefaultDateFormatStringToLocaleDate(
                                (viewModel.mLocalDateFormat ?: "")
                            )?.toString() ?: ""
                        },
                        email = competitorProfile.email.ifEmpty { registrationData.email },
                        sportTitle = competitorProfile.sportTitle.ifEmpty { registrationData.sportTitles },
                        gender = if (competitorProfile.gender == Gender.UNDEFINED) gender else competitorProfile.gender
                    )
                }

                //update ui
                viewModel.registrationLoadState.postValue(
                    RegistrationLoadState.LoadRegistrationSuccess(
                        viewModel.mRegistrationProfile ?: RegistrationProfile(
                            rUID = viewModel.mRUid
                        )
                    )
                )
                // When the view-model fields are null, the posts fall back to a new
                // RegistrationProfile holding mRUid and to a default CompetitorProfile. Both
                // states are posted even when there was no imported data.
                viewModel.competitorLoadState.postValue(
                    CompetitorLoadState.LoadCompetitorSuccess(
                        viewModel.mCompetitorProfile ?: CompetitorProfile()
                    )
                )
            }

            else -> {}
        }
    }
}
