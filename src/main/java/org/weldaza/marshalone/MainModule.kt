/*
 * Builds the Koin dependency graph for the app: shared singletons for resources, the database and
 * network repositories, the tracker socket provider and the location and resource repositories,
 * plus one ViewModel definition per screen contract. Each ViewModel lambda resolves its
 * collaborators from the same container when the ViewModel is created, so every screen receives
 * the same repository instances. The Context-based definitions rely on a Context already being
 * registered in the container, and the Module returned by get() must be loaded into Koin before
 * anything is injected.
 */
package org.weldaza.marshalone

import android.content.Context
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.experimental.builder.singleBy
import org.weldaza.marshalone.contracts.AttachmentContract
import org.weldaza.marshalone.contracts.ClassContract
import org.weldaza.marshalone.contracts.CompetitorLapsContract
import org.weldaza.marshalone.contracts.CrewContract
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.ImportRegistrationsContract
import org.weldaza.marshalone.contracts.MapContract
import org.weldaza.marshalone.contracts.MarshalsListContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.contracts.RaceContract
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.contracts.RegistrationListContract
import org.weldaza.marshalone.contracts.TeamProfileContract
import org.weldaza.marshalone.contracts.TrackerDataContract
import org.weldaza.marshalone.repository.DatabaseRepositoryImpl
import org.weldaza.marshalone.repository.NetworkRepositoryImpl
import org.weldaza.marshalone.repository.TrackersSocketProvider
import org.weldaza.marshalone.viewmodels.AttachmentViewModel
import org.weldaza.marshalone.viewmodels.ClassViewModel
import org.weldaza.marshalone.viewmodels.CompetitorLapsViewModel
import org.weldaza.marshalone.viewmodels.CrewViewModel
import org.weldaza.marshalone.viewmodels.ImportRegistrationsViewModel
import org.weldaza.marshalone.viewmodels.MapViewModel
import org.weldaza.marshalone.viewmodels.MarshalsListViewModel
import org.weldaza.marshalone.viewmodels.RaceViewModel
import org.weldaza.marshalone.viewmodels.RegistrationListViewModel
import org.weldaza.marshalone.viewmodels.RegistrationViewModel
import org.weldaza.marshalone.viewmodels.TeamProfileViewModel
import org.weldaza.marshalone.viewmodels.TrackerDataViewModel
import org.weldaza.osm.clean.data.repository.LocationRepositoryImpl
import org.weldaza.osm.clean.data.repository.ResourceRepositoryImpl
import org.weldaza.osm.clean.domain.repository.LocationRepository
import org.weldaza.osm.clean.domain.repository.ResourceRepository
import org.weldaza.osm.clean.presentation.viewmodel.AuxiliaryTrackViewModel
import org.weldaza.utils.resources.ResourcesProvider
import org.weldaza.utils.resources.ResourcesProviderContract

/**
 * Holds no state; each get() call builds a new Module object with the same definitions.
 */
object MainModule {
    fun get(): Module {
        return module {
            // Bound only under the contract type, so consumers must ask for
            // ResourcesProviderContract, and get<ResourcesProvider>() would not resolve from this
            // definition. Singles are created lazily on first request, which is when the Context
            // is looked up.
            single<ResourcesProviderContract> { ResourcesProvider(get<Context>()) }

            // singleBy builds the implementation by resolving each of its constructor parameters
            // from this container, so every parameter type of DatabaseRepositoryImpl and
            // NetworkRepositoryImpl needs its own definition; the instance is keyed by the
            // contract interface.
            singleBy<DatabaseRepositoryContract, DatabaseRepositoryImpl>()
            singleBy<NetworkRepositoryContract, NetworkRepositoryImpl>()

            // Registered under its concrete type with no interface, and RegistrationListViewModel
            // is the only definition here that requests it.
            single { TrackersSocketProvider() }

            // Both repositories receive the Context, and AuxiliaryTrackViewModel is the only
            // definition in this module that requests them.
            single<LocationRepository> { LocationRepositoryImpl(get<Context>()) }
            single<ResourceRepository> { ResourceRepositoryImpl(get<Context>()) }

            // Each viewModel definition is keyed by its contract interface, so screens must
            // request RegistrationListContract.ViewModel rather than the concrete class. The
            // instance lives as long as the owning ViewModelStore and is built anew for a new
            // owner.
            viewModel<RegistrationListContract.ViewModel> {
                RegistrationListViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<NetworkRepositoryContract>(),
                    get<TrackersSocketProvider>()
                )
            }
            viewModel<RegistrationContract.ViewModel> {
                RegistrationViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<NetworkRepositoryContract>(),
                )
            }
            viewModel<RaceContract.ViewModel> {
                RaceViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<NetworkRepositoryContract>()
                )
            }
            // This and the other definitions that take ResourcesProviderContract all share the
            // single ResourcesProvider created at the top of the module.
            viewModel<ClassContract.ViewModel> {
                ClassViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<ResourcesProviderContract>()
                )
            }

            viewModel<ImportRegistrationsContract.ViewModel> {
                ImportRegistrationsViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<ResourcesProviderContract>()
                )
            }
            viewModel<CrewContract.ViewModel> {
                CrewViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<ResourcesProviderContract>()
                )
            }
            viewModel<MarshalsListContract.ViewModel> {
                MarshalsListViewModel(get<DatabaseRepositoryContract>(), get<ResourcesProviderContract>())
            }
            // Receives only the database repository, unlike most screens here, which also get the
            // network or resources contract.
            viewModel<MapContract.ViewModel> {
                MapViewModel(
                    get<DatabaseRepositoryContract>()
                )
            }
            viewModel<CompetitorLapsContract.ViewModel> {
                CompetitorLapsViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<ResourcesProviderContract>()
                )
            }
            viewModel<TeamProfileContract.ViewModel> {
                TeamProfileViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<ResourcesProviderContract>(),
                    get<NetworkRepositoryContract>()
                )
            }
            viewModel<TrackerDataContract.ViewModel> {
                TrackerDataViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<ResourcesProviderContract>(),
                )
            }
            viewModel<AttachmentContract.ViewModel> {
                AttachmentViewModel(
                    get<DatabaseRepositoryContract>(),
                    get<NetworkRepositoryContract>()
                )
            }
            // Unlike the others, this needs a runtime value: the caller must pass a String as the
            // first injection parameter (for example through parametersOf), and resolving without
            // it fails. The class itself is the key, not a contract interface.
            viewModel<AuxiliaryTrackViewModel> { (userUID: String) ->
                AuxiliaryTrackViewModel(
                    userUID,
                    get<LocationRepository>(),
                    get<ResourceRepository>(),
                    get<DatabaseRepositoryContract>(),
                    get<NetworkRepositoryContract>()
                )
            }
        }
    }
}
