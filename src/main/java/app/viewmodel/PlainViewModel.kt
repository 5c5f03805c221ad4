/*
 * An application-aware view model with no state or behavior of its own.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class PlainViewModel(pApplication: Application) : AndroidViewModel(pApplication)
