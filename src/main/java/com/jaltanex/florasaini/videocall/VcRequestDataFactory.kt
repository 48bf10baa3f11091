/*
 * Creates the paging source for the request list and publishes each new instance through LiveData,
 * so observers can reach the current source.
 */
package com.jaltanex.florasaini.videocall

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.jaltanex.florasaini.models.ContentDetailsPojo

class VcRequestDataFactory : DataSource.Factory<Long, ContentDetailsPojo>() {
    private lateinit var vcRequestDataSource: VcRequestDataSource
    var vcRequestSource: MutableLiveData<VcRequestDataSource> = MutableLiveData()

    override fun create(): DataSource<Long, ContentDetailsPojo> {
        // Every create call builds a fresh source, and the posted value replaces the previous one.
        vcRequestDataSource = VcRequestDataSource()
        vcRequestSource.postValue(vcRequestDataSource)
        return vcRequestDataSource
    }

    fun getMutableLiveData(): MutableLiveData<VcRequestDataSource> {
        return vcRequestSource
    }

}
