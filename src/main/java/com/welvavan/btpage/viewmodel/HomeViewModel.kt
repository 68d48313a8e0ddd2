/*
 * Runs home-screen requests through the repository and hands each result back as LiveData. Each
 * public method makes a fresh MutableLiveData, launches a coroutine on the main dispatcher and
 * sets Success, Failure or Error on it. All coroutines share one scope whose job onCleared
 * cancels. Callers must observe the returned LiveData, since its value arrives only after the
 * request ends.
 */
package com.welvavan.btpage.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.welvavan.btpage.model.BtGameData
import com.welvavan.btpage.model.BusinessAdvGameData
import com.welvavan.btpage.model.HomeContent
import com.welvavan.btpage.model.Resource
import com.welvavan.btpage.repo.HomeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * game 视图业务处理
 */
class HomeViewModel(private val repository: HomeRepository): ViewModel(){
    /**
     * A SupervisorJob keeps one failed child from cancelling the other requests still running in
     * this scope.
     */
    private val vmJob= SupervisorJob()
    /**
     * The main dispatcher allows the coroutines to set LiveData.value directly, which must happen
     * on the main thread.
     */
    private val vmScope= CoroutineScope(Dispatchers.Main+vmJob)

    fun initData(): LiveData<Resource<HomeContent>> {
        // Each call gets its own LiveData, so separate requests never overwrite each other's
        // results.
        val data= MutableLiveData<Resource<HomeContent>>()
        vmScope.launch(Dispatchers.Main){
            try {
                val result= repository.requestHomeContent()
                // both parts of the home content must have succeeded
                if(result.mainInfo.isSucc() && result.extraInfo.isSucc()){
                    data.value=Resource.Success(result)
                }else{
                    data.value=Resource.Failure(result)
                }
            }catch (e : Exception){
                e.printStackTrace()
                data.value=Resource.Error(e)
            }
        }
        // Returned at once, still empty, before the coroutine has set any value.
        return data
    }

    fun loadMore(start : Int): LiveData<Resource<BtGameData>> {
        val data= MutableLiveData<Resource<BtGameData>>()
        vmScope.launch(Dispatchers.Main){
            try {
                // start is passed to the repository unchanged.
                val result= repository.requestGameList(start)
                if(result.isSucc()){
                    data.value= Resource.Success(result)
                }else{
                    data.value= Resource.Failure(result)
                }
            }catch (e : Exception){
                e.printStackTrace()
                data.value=Resource.Error(e)
            }
        }
        return data
    }

    fun requestThirdPartyAdvGame(businessType: Int, id : Int) : LiveData<Resource<BusinessAdvGameData>>{
        val data= MutableLiveData<Resource<BusinessAdvGameData>>()
        vmScope.launch(Dispatchers.Main) {
            try {
                val result= repository.requestBusinessAdvGame(businessType,id)
                if(result.isSucc()){
                    data.value=Resource.Success(result)
                }else{
                    data.value=Resource.Failure(result)
                }
            }catch (e : Exception){
                e.printStackTrace()
                data.value=Resource.Error(e)
            }
        }
        return data
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops pending requests, so they set no values after the ViewModel is cleared.
        vmJob.cancel()
    }
}
