// Stand-in for Material Components' BottomSheetDialogFragment (com.google.android.material:material), which no
// registry serves here. Written from the app's use (project/ui/metronome/MetronomeFragment.kt,
// firmware/ui/FirmwareLearnMoreBottomSheetDialogFragment.kt: onCreateView/onViewCreated/onDismiss, show, dismiss):
// an AppCompatDialogFragment whose dialog is a BottomSheetDialog, as the real one is.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class BottomSheetDialogFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }
}
