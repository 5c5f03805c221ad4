package app.accountdeletion.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ViewProfileViewModel
import kotlinx.coroutines.Dispatchers

/**
 * ViewProfileViewModel을 생성하는 팩토리 클래스
 * Application을 전달받아 ViewModel 생성 시 메인 디스패처와 함께 넘겨줌.
 */
class ViewProfileViewModelFactory(
    private val pApplication: Application
) : ViewModelProvider.Factory {

    // 제네릭 T는 ViewModel 클래스 타입을 의미함
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass가 ViewProfileViewModel 타입일 경우에만 생성 허용
        if (modelClass.isAssignableFrom(ViewProfileViewModel::class.java)) {
            // ViewProfileViewModel 생성 시 application과 dispatcher 전달
            return ViewProfileViewModel(
                pContext = pApplication,
                pCouroutineContext = Dispatchers.Main // 메인 코루틴 디스패처 전달
            ) as T // 제네릭 타입 T로 캐스팅
        }
        // 잘못된 ViewModel 요청 시 예외 발생
        throw IllegalArgumentException("ViewProfile view model is not found")
    }
}
