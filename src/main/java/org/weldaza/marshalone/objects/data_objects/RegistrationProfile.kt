package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

//Информация об участнике/регистрации, все участники это экипаж, даже те у которых он единственный
data class RegistrationProfile @JvmOverloads constructor(
    val rUID: String,//UID регистрации, выдаётся приложением
    val cUID: String = "",//UID стартового ряда, соревнования
    val clUID: String = "",//UID класса/группы, выдаётся при регистрации
    val className: String = "",//Название класса/группы
    val number: String = "",//Стартовый номер, выдаётся при подтверждении регистрации
    var nfc: String = "",//uid nfc чипа электронной отметки/браслета, выдаётся рации
    var rfid: String = "",//uid RFID чипа транспондера хронометража, выдаётся рации
    var gpsTracker: String = "",//uid GPS трэкера, выдаётся рации
    var clSensor: String = "",//uid датчика пересечения финишной черты, выдаётся рации
    val info: String = "",//важная информация об участнике, пишется оргами при регистрации
    val isStarted: Boolean = false,//отмечает участника стартовавшим
    val startingFee: Int = 0,//Размер стартового взноса, выдаётся при регистрации и изменяется орангизатором
    val isConfirmed: Boolean = false,//отмечает подтверждение технического осмотра и принятие стартового взноса
    val orgComment: String = "",//Важная информация для организаторов/судейской, писать во время проведения соревнования оргам/судьям
    val techCheckComment: String = "",//Важная информация для техосмотра, писать перед выдачей оборудования техническим инспекторам
    val trackerReturnedAt: Long = 0,//Время возврата gps-трекер. 0 - значит не вернул
    val clSensorReturnedAt: Long = 0,//Время возврата датчика финисной черты. 0 - значит не вернул
    val crew: ArrayList<CompetitorProfile> = arrayListOf()//Список участников регистрации, 1 или более
): Parcelable {
    // Compares only these fields. className, clSensor, isStarted, the comments, the return times
    // and crew are ignored, unlike the generated equals.
    fun isEqualsExactly(rp: RegistrationProfile): Boolean =
        rUID == rp.rUID &&
                cUID == rp.cUID &&
                clUID == rp.clUID &&
                number == rp.number &&
                nfc == rp.nfc &&
                rfid == rp.rfid &&
                gpsTracker == rp.gpsTracker &&
                info == rp.info &&
                startingFee == rp.startingFee &&
                isConfirmed == rp.isConfirmed

    // Write order must match the argument order read in Creator.createFromParcel. Adding, removing
    // or reordering a field on one side only shifts every later read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rUID)
        parcel.writeString(cUID)
        parcel.writeString(clUID)
        parcel.writeString(className)
        parcel.writeString(number)
        parcel.writeString(nfc)
        parcel.writeString(rfid)
        parcel.writeString(gpsTracker)
        parcel.writeString(clSensor)
        parcel.writeString(info)
        // Booleans go out as Int 1/0 and are read back as != 0.
        parcel.writeInt(if (isStarted) 1 else 0)
        parcel.writeInt(startingFee)
        parcel.writeInt(if (isConfirmed) 1 else 0)
        parcel.writeString(orgComment)
        parcel.writeString(techCheckComment)
        parcel.writeLong(trackerReturnedAt)
        parcel.writeLong(clSensorReturnedAt)
        // Crew is written as its count followed by each member inline, so an empty crew writes
        // just 0.
        this.crew.let { it ->
            val crewSum = it.size
            parcel.writeInt(crewSum)
            it.forEach { el ->
                el.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<RegistrationProfile> {
        override fun createFromParcel(parcel: Parcel): RegistrationProfile {
            // Arguments are positional, so they follow the constructor's declaration order.
            // readString()!! throws if a null string was written.
            return RegistrationProfile(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                arrayListOf<CompetitorProfile>().apply {
                    // Reads exactly crewSum members. Each CompetitorProfile must consume exactly
                    // what its writeToParcel wrote, or the next member is misread.
                    val crewSum = parcel.readInt()
                    repeat(crewSum) {
                        this.add(parcelableCreator<CompetitorProfile>().createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<RegistrationProfile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationProfile> = Creator()
    }
}
